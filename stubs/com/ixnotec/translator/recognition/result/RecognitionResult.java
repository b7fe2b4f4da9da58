// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator.recognition.result;

public class RecognitionResult {
    private final String bestResult;
    private final boolean isFinal;

    public RecognitionResult(String bestResult, boolean isFinal) {
        this.bestResult = bestResult;
        this.isFinal = isFinal;
    }

    public String getBestResult() {
        return bestResult;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
