/*
 * Handles a reply to a message identified in the launching Intent. onCreate extracts the target
 * through MessagePublisher and finishes if the target is empty. If the action extra matches, it
 * sends the text from a second extra right away. Otherwise it shows an input field whose button
 * sends the typed text. sendReply publishes the message to replyTarget, logs when publishing
 * fails, and finishes the activity in every case.
 */
package com.galbevel.connect.core.internal.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galbevel.connect.core.R;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.MessagePublisher;
import com.galbevel.connect.core.internal.crypto.StringUtils;

public class ReplyActivity extends Activity implements View.OnClickListener {

  // Key parts passed to the block decipher in decodeString.
  private static char key0 = '\uc97d';
  private static char key1 = '\ue1a5';
  private static char key2 = '\u8f00';
  private static char key3 = '\u4bde';

  private String replyTarget;

  private EditText replyInput;

  private ImageView replyButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    replyTarget = MessagePublisher.extractMessage(intent);
    // The check is negated, so the activity ends here when no target was extracted.
    if (!StringUtils.isNotEmpty(replyTarget)) {
      if (FileLogger.isLoggable(LogCategory.GENERAL)) {
        FileLogger.log(LogCategory.GENERAL, decodeString("").intern(), decodeString("").intern() + replyTarget);
      }
      finish();
      return;
    }

    final String action = intent.getStringExtra(decodeString("").intern());
    // Checking for null first means a missing action extra skips the direct send and falls through
    // to the input layout.
    if (action != null && action.equalsIgnoreCase(decodeString("").intern())) {
      sendReply(intent.getStringExtra(decodeString("").intern()));
      return;
    }

    setContentView(R.layout.reply_activity);

    replyButton = (ImageView) findViewById(R.id.action_reply);
    replyInput = (EditText) findViewById(R.id.editText_reply);

    // A click lands in onClick, which reads replyInput, so both views are set before the listener
    // is attached.
    replyButton.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    final String message = replyInput.getText().toString();
    // Empty input is only logged, and the activity stays open so the user can type again.
    if (!StringUtils.isNotEmpty(message)) {
      if (FileLogger.isLoggable(LogCategory.GENERAL)) {
        FileLogger.log(LogCategory.GENERAL, decodeString("").intern(), decodeString("").intern());
      }
      return;
    }

    sendReply(message);
  }

  private void sendReply(final String message) {
    if (!MessagePublisher.publish(this, replyTarget, message)) {
      if (FileLogger.isLoggable(LogCategory.GENERAL)) {
        FileLogger.log(LogCategory.GENERAL,
            decodeString("").intern(),
            decodeString("").intern() + replyTarget);
      }
    }
    // This runs whether or not publish succeeded, so a failed send is not retried here.
    finish();
  }

  // Deciphers the string two chars at a time; the first decoded char holds the length.
  private static String decodeString(final String str) {
    char[] encoded = str.toCharArray();
    char[] decoded = new char[encoded.length];
    char[] block = new char[2];
    int i = 0;
    // The loop deciphers two chars per step, so six encoded chars are handled as the pairs at 0, 2
    // and 4.
    while (i < encoded.length) {
      block[0] = encoded[i];
      block[1] = encoded[i + 1];
      com.d.c.CharTeaDecipher.decryptBlock(block, key0, key1, key2, key3);
      decoded[i] = block[0];
      decoded[i + 1] = block[1];
      i += 2;
    }
    char length = decoded[0];
    // The length char is skipped: if decoded[0] is 3, the result is decoded[1] through decoded[3].
    return new String(decoded, 1, length);
  }
}
