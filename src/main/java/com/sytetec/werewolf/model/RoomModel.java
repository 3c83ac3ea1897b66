package com.sytetec.werewolf.model;

/**
 * A created or entered room. seatStatus 1 means this user already holds a seat, and then roleId,
 * tableId and totalAmount describe it.
 */
public class RoomModel extends BaseModel {
    private int roomId;
    private int owner;
    private int seatStatus;
    private int roleId;
    private String roomInfo;
    private int tableId;
    private int totalAmount;

    public int getRoomId() {
        return roomId;
    }

    public int getOwner() {
        return owner;
    }

    public int getSeatStatus() {
        return seatStatus;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public int getTableId() {
        return tableId;
    }

    public int getTotalAmount() {
        return totalAmount;
    }
}
