package com.galbevel.connect.core.internal.b;

import com.galbevel.connect.core.exception.ICException;

import org.json.JSONObject;

/**
 * Listener class for publish message callback.
 */
public interface PublishListener {

  /**
   * When publish was completed or an error occurred, this method callback to publisher your errors or your json data.
   *
   * @param data json object.
   * @param e    exception that occurred, if any.
   */
  void onPublishMessageComplete(JSONObject data, ICException e);
}
