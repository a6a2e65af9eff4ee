/*
 * Holds fixed error texts and a helper that wraps a text in a small JSON error object. The class
 * is package-private, so only code in the utils package can use it.
 */
package com.lanvebex.representation.v1.utils;

final class ErrorMsgConstants {

    public static final String INITFAILED = "Failure initializing service";
    public static final String FINALIZEFAILED = "Failure finalizing service";
    public static final String NULLPOINTEREXCEPTION = "Null Pointer Exception Occured";
    public static final String JSONPARSINGEXCEPTION = "JSON is not in correct format";
    public static final String IOEXCEPTION = "Payload is not in correct format";
    public static final String NOINPUTREP = "Payload doesn't contains any input representation";
    public static final String INTERNALERROR = "Internal Error Occured";
    public static final String FORBIDDEN = "Authoring stream update action is forbidden";
    public static final String MD5MISMATCH = "Stream MD5 mismatch with StreamDescriptor";
    /**
     * BuildJsonError("x") returns {"status":"error","message":"x"} with line breaks and two-space
     * indentation. The text is appended exactly as given, and a null becomes the word null.
     */
    public static final String BuildJsonError(String error) {
        // 128 is only the starting capacity, and the builder grows for longer messages.
        StringBuilder jsonPayLoad = new StringBuilder(128);

        jsonPayLoad.append("{\n");
        jsonPayLoad.append("  \"status\":\"error\",\n");
        jsonPayLoad.append("  \"message\":\"");
        jsonPayLoad.append(error);
        jsonPayLoad.append("\"\n");
        jsonPayLoad.append("}");

        return jsonPayLoad.toString();
    }
}
