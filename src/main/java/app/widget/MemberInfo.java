/*
 * Immutable value for one member row as the list factory parses it from stored JSON: name, inside
 * flag, distance text, active flag and offline-duration text. Equality compares all five fields
 * and treats two nulls as equal. The hash mixes the same fields, so equal objects hash alike.
 */
package app.widget;

import java.util.Objects;

/**
 * Member data shown in one row of the widget's member list.
 */
public final class MemberInfo {
    public final String memberName;
    public final boolean isInside;
    public final String distance;
    public final boolean isActive;
    public final String offlineDuration;

    public MemberInfo(String memberName, boolean isInside, String distance, boolean isActive, String offlineDuration) {
        this.memberName = memberName;
        this.isInside = isInside;
        this.distance = distance;
        this.isActive = isActive;
        this.offlineDuration = offlineDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MemberInfo)) {
            return false;
        }
        MemberInfo other = (MemberInfo) o;
        if (!Objects.equals(memberName, other.memberName)) {
            return false;
        }
        if (isInside != other.isInside) {
            return false;
        }
        if (!Objects.equals(distance, other.distance)) {
            return false;
        }
        if (isActive != other.isActive) {
            return false;
        }
        if (!Objects.equals(offlineDuration, other.offlineDuration)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31. memberName is hashed directly,
        // so it must be non-null here. A null distance or offlineDuration contributes 0.
        int result = memberName.hashCode() * 31;
        result = (Boolean.hashCode(isInside) + result) * 31;
        result = (result + (distance == null ? 0 : distance.hashCode())) * 31;
        result = (Boolean.hashCode(isActive) + result) * 31;
        return result + (offlineDuration != null ? offlineDuration.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The text starts with Member( rather than the class name, the same prefix that
        // MemberSummary prints.
        return "Member(name=" + memberName + ", isInside=" + isInside + ", distance=" + distance
                + ", isActive=" + isActive + ", offlineDuration=" + offlineDuration + ")";
    }
}
