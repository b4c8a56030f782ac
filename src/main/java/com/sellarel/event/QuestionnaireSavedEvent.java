package com.sellarel.event;

/**
 * Posted on the EventBus when a questionnaire's answers were saved.
 */
public class QuestionnaireSavedEvent {
}
