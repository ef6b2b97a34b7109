/*
 * Upload request that carries a file type and the file content as a string.
 */
package com.ctrip.pms.common.api.request;

public class FileWSUpLoadRequest extends BaseRequest {
    public String FileType;
    public String FileBytes;
}
