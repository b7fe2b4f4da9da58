// Call sub-SDK stand-in (the audio/video call base is not in the first commit, not served): the call
// screen base and its status; a call connects at once and carries no media.
package com.ixnotec.nuancecall;

public interface CallStatus {
    void onStatusChange(int status, int prevStatus);
}
