// Stand-in for the AWS SDK's Upload (a transfer started by TransferManager.upload).
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;

public interface Upload {

    UploadResult waitForUploadResult() throws InterruptedException;

    boolean isDone();
}
