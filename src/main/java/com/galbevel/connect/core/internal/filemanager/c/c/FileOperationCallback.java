package com.galbevel.connect.core.internal.filemanager.c.c;

/**
 * <p>Callback that can receive the events of a file operation.</p>
 */
public interface FileOperationCallback {

  void onStart();

  void onFinish();

  void onError(String error);

  void onCancel();

  void onProgress(com.galbevel.connect.core.internal.filemanager.c.a.values values);

  void onSuccess();

  void onUpdate(long total, long processed, int progress);

  void onRetry();
}
