/*
 * Holds one offer step: a type, a question, an answer and the correct answer, plus the user's
 * choices kept as a list without duplicates. setStepUserAnswer replaces the choices with a single
 * one, while add and remove toggle single choices. getStepUserAnswerString joins the choices with
 * commas.
 */
package com.pridedex.customobjects;

import java.util.ArrayList;

public class OfferStepItem {
    private String stepType, stepQuestion, stepAnswer, stepCorrectAnswer;
    /**
     * Created empty, one per item. setStepUserAnswer clears it in place rather than replacing it,
     * so a list fetched earlier sees later changes.
     */
    private ArrayList<String> stepUserAnswer = new ArrayList<String>();

    public OfferStepItem(String stepType, String stepQuestion, String stepAnswer, String stepCorrectAnswer) {
        super();
        this.stepType = stepType;
        this.stepQuestion = stepQuestion;
        this.stepAnswer = stepAnswer;
        this.stepCorrectAnswer = stepCorrectAnswer;
    }

    public String getStepType() {
        return (this.stepType);
    }

    public void setStepType(String offerType) {
        this.stepType = offerType;
    }

    public String getStepQuestion() {
        return (this.stepQuestion);
    }

    public void setStepQuestion(String stepQuestion) {
        this.stepQuestion = stepQuestion;
    }

    public String getStepAnswer() {
        return (this.stepAnswer);
    }

    public void setStepAnswer(String stepAnswer) {
        this.stepAnswer = stepAnswer;
    }

    public String getStepCorrectAnswer() {
        return (this.stepCorrectAnswer);
    }

    public void setStepCorrectAnswer(String stepCorrectAnswer) {
        this.stepCorrectAnswer = stepCorrectAnswer;
    }

    /**
     * Returns the live list, not a copy, so additions made by the caller skip the duplicate check
     * in addStepUserAnswer.
     */
    public ArrayList<String> getStepUserAnswer() {
        return (this.stepUserAnswer);
    }

    /**
     * Puts a comma between choices but none after the last. For example, "a", "b", "c" gives
     * "a,b,c", and an empty list gives an empty string. Commas inside values are not escaped.
     */
    public String getStepUserAnswerString() {
        String strToSend = "";

        for (int i=0; i<stepUserAnswer.size(); i++) {
            strToSend = strToSend + stepUserAnswer.get(i);
            if (i < stepUserAnswer.size()-1) {
                strToSend = strToSend + ",";
            }
        }

        return (strToSend);
    }

    public void setStepUserAnswer(String stepUserAnswer) {
        this.stepUserAnswer.clear();
        this.stepUserAnswer.add(stepUserAnswer);
    }

    public void addStepUserAnswer(String stepUserAnswer) {
        // A value already present is skipped, so each choice appears at most once.
        if (!this.stepUserAnswer.contains(stepUserAnswer)) {
            this.stepUserAnswer.add(stepUserAnswer);
        }
    }

    /**
     * A value that is not present leaves the list unchanged.
     */
    public void removeStepUserAnswer(String stepUserAnswer) {
        if (this.stepUserAnswer.contains(stepUserAnswer)) {
            this.stepUserAnswer.remove(stepUserAnswer);
        }
    }
}
