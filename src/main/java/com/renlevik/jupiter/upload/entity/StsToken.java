/*
 * Plain holder for an access key pair and security token, together with the bucket, endpoint and
 * URL prefix they go with. Fields are public and set directly, with no checks.
 */
package com.renlevik.jupiter.upload.entity;

public class StsToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String bucketName;
    public String endPoint;
    public String urlPrefix;

    @Override
    public String toString() {
        // Prints every field in declaration order, each quoted; a null field prints as the text
        // null.
        return "STSToken{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", securityToken='" + securityToken + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", urlPrefix='" + urlPrefix + '\'' +
                '}';
    }
}
