package com.sellarel.profile.model;

/**
 * Posted when a profile form is done: status 1 closes the profile screen with RESULT_OK; action 1
 * ends the guide.
 */
public class ProfileFinishEvent {

    public int status;

    public int action;
}
