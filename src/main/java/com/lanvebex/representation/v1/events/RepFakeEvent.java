/*
 * Builds a JSON event envelope string for a file-on-demand request, using the object's identity
 * and formats, the caller's Context (tenant, user, security context), a new UUID and the current
 * time. The nested objects are built from the inside out: metadata, subject, and the stamps
 * wrapped under eventMetadata. These are then placed in a data object, and finally in the
 * top-level envelope, which is serialized and returned. Nothing is sent here.
 */
package com.lanvebex.representation.v1.events;

import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import matrix.db.Context;
import matrix.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepFakeEvent {

    private static final Logger _log = LoggerFactory.getLogger(RepFakeEvent.class);


    public static String buildPublishMessage(String objId, String objType, Context ctx, String fileFormat, String sourceFormat,
            String watermarkStamp, String sourceCEStamp, String geoId, String source) {

        String tenant = ctx.getTenant();
        // A null tenant is replaced with an empty string because JsonObjectBuilder.add(String,
        // String) throws NullPointerException on a null value, so every other string passed to
        // add, such as geoId, source, objId, user and securityContext, must also be non-null.
        if (tenant == null) {
            tenant = "";
        }

        String user = ctx.getUser();
        // The session role is only logged, and the "authorization" field below is filled from
        // securityContext instead.
        String authorizationType = ctx.getSession().getRole();
        String securityContext = PersonUtil.getActiveSecurityContext(ctx);
        _log.debug("tenant {}, user {}, authorization {}, securityContext {}", tenant, user, authorizationType,
                securityContext);

        String eventClass = objType;
        String idML2 = UUID.getNewUUIDHEXString();
        ZonedDateTime creationDate = ZonedDateTime.now();
        // The pattern gives millisecond precision and an offset without a colon, such as +0100. It
        // describes the same instant as epochSeconds.
        String timeStamp = creationDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        // Whole seconds only, and the same value is used for both data.eventTime and the top-level
        // timestamp.
        long epochSeconds = creationDate.toEpochSecond();
        String eventName = "fileOnDemand";
        String specVersion = "1.0.0";

        JsonObjectBuilder metaDataPayLoadBuilder = Json.createObjectBuilder().add("serviceId", "3DSpace")
                .add("geoId", geoId).add("tenantId", tenant);

        /**
         * Drawing events carry an index source.
         */
        if (eventClass.equalsIgnoreCase("Drawing")) {
            // The comparison ignores case, so "drawing" and "DRAWING" also get indexSource. A null
            // objType throws NullPointerException here.
            metaDataPayLoadBuilder.add("indexSource", "EV6MTNDB");
        }

        JsonObject metaDataPayLoad = metaDataPayLoadBuilder.build();

        // relativePath is always written as an empty string.
        JsonObject subject = Json.createObjectBuilder().add("source", source).add("type", objType)
                .add("identifier", objId).add("relativePath", "").build();

        JsonObjectBuilder eventInformationBuilder = Json.createObjectBuilder().add("fileFormat", fileFormat)
                .add("sourceFormat", sourceFormat).add("sourceCEStamp", sourceCEStamp);
        // The watermark is optional, and a null or empty value leaves the key out instead of
        // failing in add.
        if (watermarkStamp != null && !watermarkStamp.isEmpty()) {
            eventInformationBuilder.add("sourceFileWatermarkStamp", watermarkStamp);
        }
        JsonObject eventInformation = eventInformationBuilder.build();

        // The stamps end up at data.eventInformation.eventMetadata, one level deeper than the
        // builder name suggests.
        JsonObject eventMetaData = Json.createObjectBuilder().add("eventMetadata", eventInformation).build();

        JsonObject dataPayLoad = Json.createObjectBuilder().add("eventClass", eventClass).add("eventType", eventName)
                .add("eventTime", epochSeconds).add("user", user).add("authorization", securityContext)
                .add("subject", subject).add("eventInformation", eventMetaData).build();

        // The top-level type repeats eventName, and contenttype is fixed to application/json.
        String publishMessage = Json.createObjectBuilder().add("specversion", specVersion).add("source", source)
                .add("type", eventName).add("id", idML2).add("time", timeStamp).add("timestamp", epochSeconds)
                .add("metadata", metaDataPayLoad).add("contenttype", "application/json").add("data", dataPayLoad)
                .build().toString();

        // The debug log holds the full payload, including the user and the tenant.
        _log.debug(publishMessage);

        return publishMessage;
    }

}
