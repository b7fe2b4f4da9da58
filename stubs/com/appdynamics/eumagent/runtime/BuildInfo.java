// AppDynamics agent stand-in (the agent is not served here): the build id flag its build plugin
// generates.
package com.appdynamics.eumagent.runtime;

public final class BuildInfo {
    public static boolean appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a;

    private BuildInfo() {
    }
}
