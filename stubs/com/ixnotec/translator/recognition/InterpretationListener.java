// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator.recognition;

import com.ixnotec.translator.recognition.result.RecognitionResult;
import com.ixnotec.translator.result.Error;

public interface InterpretationListener {
    void onInterpretation(RecognitionResult recognitionResult);

    void onInterpretationError(Error error);

    void onInterpretationCancel();
}
