/*
 * Maps each status to a fixed byte id and back. getById scans all six values and throws
 * IllegalArgumentException for any other byte, for example 6.
 */
package galmetro.workflow.core.persistence;

/**
 * The status of a process, stored as its byte id.
 */
public enum ProcessStatus {
    /**
     * The ids are what gets stored, so renumbering these would change how saved statuses read
     * back.
     */
    Initialized((byte) 0),
    Running((byte) 1),
    Idled((byte) 2),
    Finalized((byte) 3),
    Terminated((byte) 4),
    NotFound((byte) 5);

    private final byte id;

    ProcessStatus(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }

    public static ProcessStatus getById(byte id) {
        for (ProcessStatus status : values()) {
            if (status.id == id)
                return status;
        }
        throw new IllegalArgumentException("Unknown process status " + id);
    }
}
