/*
 * Deprecated attachment subclass that adds no fields or behaviour of its own.
 */
package com.galbevel.connect.core.messaging;

@Deprecated
public class ICMediaFile
  extends ICAttachment
{}
