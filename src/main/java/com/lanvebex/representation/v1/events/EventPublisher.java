/*
 * Publishes one text message to a JMS topic chosen by a notification type, and tags the message
 * with the tenant. The static sendNotification creates a new instance, stores it in the static
 * field and calls internalSendNotification. That method finds the connection factory through JNDI,
 * opens a connection and a session, and sends a single persistent message to the topic name built
 * by getDestination. Failures are logged with the failure keyword and rethrown as a plain
 * Exception, which sendNotification turns into a false result.
 */
package com.lanvebex.representation.v1.events;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventPublisher {
    private static final Logger _log = LoggerFactory.getLogger(EventPublisher.class);

    /**
     * Reassigned on every sendNotification call and read right after, so it only ever holds the
     * most recently created publisher.
     */
    static private EventPublisher notifSender;
    /**
     * Keywords placed at the start of failure and success log lines, so log searches can tell the
     * two outcomes apart.
     */
    static private final String SMS_KO_KEYWORD = "3DS_SMS_CONNECTION_KO";
    static private final String SMS_OK_KEYWORD = "3DS_SMS_CONNECTION_OK";

    /**
     * Package-private, so code outside the package sends only through the static sendNotification.
     */
    EventPublisher() {
        // EMPTY
    }

    /*
     * Private
     */
    private void internalSendNotification(String message, String type, String tenantId) throws Exception {
        // JMS starts
        InitialContext ctx = new InitialContext();
        // The lookup runs outside the JMSException handler, so a naming failure propagates without
        // the messaging-issue log line and is caught only by sendNotification.
        ConnectionFactory connectionFactory = (ConnectionFactory) ctx
                .lookup("java:comp/env/MOMConnectionFactory");
        // The naming context is closed right after the lookup, and the factory obtained from it is
        // still used afterwards.
        ctx.close();

        // Try-with-resources closes the session and then the connection, whether the send succeeds
        // or throws.
        try (Connection connection = connectionFactory.createConnection()) {
            connection.start();
            _log.debug("NotificationSender: connection.start");

            try (Session session = connection.createSession()) {
                // For example, type "Drawing" gives the topic
                // "VirtualTopic.3dsinternal.Drawing.3DSpace".
                String topicDest = getDestination(type);

                Topic destination = session.createTopic(topicDest);
                _log.debug("NotificationSender: createTopic {}", destination);
                MessageProducer producer = session.createProducer(destination);
                _log.debug("NotificationSender: createProducer ");

                // Persistent delivery makes the provider store the message, and the time to live
                // of 86,400,000 ms lets undelivered copies expire after one day.
                producer.setDeliveryMode(DeliveryMode.PERSISTENT);
                producer.setTimeToLive(TimeUnit.DAYS.toMillis(1));

                // Tenant id carried as a message property
                TextMessage jmsMessage = session.createTextMessage(message);
                // Consumers can filter on this property with a message selector.
                jmsMessage.setStringProperty("tenantId", tenantId);
                _log.debug("NotificationSender: createTextMessage ");

                try {
                    producer.send(jmsMessage); // message sent over topic
                    _log.info("{} sent message on topic : {}", SMS_OK_KEYWORD, topicDest);
                } catch (JMSException e) {
                    // This Exception carries only the text and not the JMSException, so the outer
                    // JMSException handler does not catch it a second time, and the cause appears
                    // only in this log line.
                    String errMsg = "Send message error";
                    _log.error("{} {} : ", SMS_KO_KEYWORD, errMsg, e);
                    throw new Exception(errMsg);
                } finally {
                    // The producer is closed in both the success and the failure case, before the
                    // session and connection close.
                    producer.close();
                }
            }

        } catch (JMSException e) {
            // Reached for JMSExceptions thrown while creating or starting the connection, the
            // session, the topic, the producer or the message.
            String errMsg = "Saas Messaging issue";
            _log.error("{} {} : ", SMS_KO_KEYWORD, errMsg, e);
            throw new Exception(errMsg);
        }
    }

    /**
     * String concatenation turns a null type into the text "null" inside the topic name.
     */
    private static String getDestination(String type) {
        return "VirtualTopic.3dsinternal." + type + ".3DSpace";
    }

    /*
     * Public
     */
    public static boolean sendNotification(String message, String type, String tenantId) {
        _log.debug("sendNotification Start for tenant {}", tenantId);
        // The result stays false unless internalSendNotification returns normally.
        boolean sendResult = false;
        try {
            notifSender = new EventPublisher();
            notifSender.internalSendNotification(message, type, tenantId);
            sendResult = true;
        } catch (Exception e) {
            // Failures are logged at debug level here, so callers see only the boolean result.
            _log.debug("sendNotification Exception: ", e);
        } finally {
            _log.debug("sendNotification Ended ");
        }
        return sendResult;
    }

}
