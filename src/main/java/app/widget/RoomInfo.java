/*
 * Immutable room value holding id, display name and invite code. Equality goes field by field and
 * tolerates nulls, and the hash uses multiplier 31.
 */
package app.widget;

import java.util.Objects;

/**
 * Room data: id, name and invite code.
 */
public final class RoomInfo {
    public final String roomId;
    public final String roomName;
    public final String inviteCode;

    /**
     * The invite code is the value that widget configuration stores as the widget's room code.
     */
    public RoomInfo(String roomId, String roomName, String inviteCode) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.inviteCode = inviteCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RoomInfo)) {
            return false;
        }
        RoomInfo other = (RoomInfo) o;
        if (!Objects.equals(roomId, other.roomId)) {
            return false;
        }
        if (!Objects.equals(roomName, other.roomName)) {
            return false;
        }
        if (!Objects.equals(inviteCode, other.inviteCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All three fields are hashed directly, so hashCode requires each of them to be non-null.
        int result = roomId.hashCode() * 31;
        result = (roomName.hashCode() + result) * 31;
        return inviteCode.hashCode() + result;
    }

    @Override
    public String toString() {
        return "RoomInfo(id=" + roomId + ", name=" + roomName + ", inviteCode=" + inviteCode + ")";
    }
}
