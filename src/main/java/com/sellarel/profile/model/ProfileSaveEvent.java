package com.sellarel.profile.model;

/**
 * Posted by the save button of ProfileActivity: the form of this scheme (any form when empty) is
 * to be saved; nextStep when the screen is a step of a flow.
 */
public class ProfileSaveEvent {

    public String scheme;

    public boolean nextStep;
}
