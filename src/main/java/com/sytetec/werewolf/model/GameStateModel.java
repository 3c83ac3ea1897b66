package com.sytetec.werewolf.model;

/**
 * The game's current and previous state codes (see the STATE_ constants of WereWolfConstants).
 */
public class GameStateModel extends BaseModel {
    private int currentState;
    private int previousState;

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }
}
