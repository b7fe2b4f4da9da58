package com.ixnotec.profile.profilepojo;

/**
 * An automaton (guided form) that ran in an engagement of the visitor profile.
 */
public class Automaton {
}
