/*
 * Immutable three-field member value holding name, inside flag and distance. Equality goes field
 * by field and treats two nulls as equal, with a matching hash that uses multiplier 31.
 */
package app.widget;

import java.util.Objects;

/**
 * Short member model: name, whether the member is inside, and distance.
 */
public final class MemberSummary {
    public final String memberName;
    public final boolean isInside;
    public final String distance;

    /**
     * Takes distance before isInside, unlike the field order, so positional callers must follow
     * this signature.
     */
    public MemberSummary(String memberName, String distance, boolean isInside) {
        this.memberName = memberName;
        this.isInside = isInside;
        this.distance = distance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MemberSummary)) {
            return false;
        }
        MemberSummary other = (MemberSummary) o;
        if (!Objects.equals(memberName, other.memberName)) {
            return false;
        }
        if (isInside != other.isInside) {
            return false;
        }
        if (!Objects.equals(distance, other.distance)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // memberName is hashed directly and must be non-null; a null distance contributes 0.
        int result = memberName.hashCode() * 31;
        result = (Boolean.hashCode(isInside) + result) * 31;
        return result + (distance == null ? 0 : distance.hashCode());
    }

    @Override
    public String toString() {
        // Prints the same Member( prefix as MemberInfo.
        return "Member(name=" + memberName + ", isInside=" + isInside + ", distance=" + distance + ")";
    }
}
