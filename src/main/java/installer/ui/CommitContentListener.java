package installer.ui;

/** Receives content that a keyboard commits. */
public interface CommitContentListener {
}
