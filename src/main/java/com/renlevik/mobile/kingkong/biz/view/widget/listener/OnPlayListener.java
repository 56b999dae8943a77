/*
 * Playback callbacks for start, completion, pause and errors, with codes for onError.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.listener;

public interface OnPlayListener {

  int ERROR_OTHER = 0x00;

  int ERROR_NOT_INITIALIZED = 0x01;

  void onError(int errorCode);

  void onStart();

  void onComplete();

  void onVideoPause();
}
