package com.drarivik.kwifi.utils.http;

/** A file part of a multipart form: its bytes, or the path they are read from. */
public final class FormFile {
    private final String fieldName;
    private final String fileName;
    private final String contentType;
    private final byte[] data;
    private final String filePath;

    public FormFile(String fieldName, String fileName, String contentType, byte[] data, String filePath) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
        this.filePath = filePath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /** The bytes to send, or null to read them from getFilePath(). */
    public byte[] getData() {
        return data;
    }

    public String getFilePath() {
        return filePath;
    }
}
