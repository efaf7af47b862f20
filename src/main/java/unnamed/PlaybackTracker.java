/*
 * Groups playback events into session entries and tracks which entry is current. update and commit
 * route each event through findOrCreateEntry, which picks the best SessionEntry for a window index
 * and period key or creates one under an id from idProvider. The shared state is the entries map
 * keyed by id, currentId, and lastCommitted, the sequence number of the last finished entry;
 * events for periods below the current threshold are dropped. Ad periods also get an entry for a
 * key built from their uid and sequence. listener must be set before update or commit, since both
 * dereference it.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public final class PlaybackTracker {
    public static final SupplierLambda idProvider = new SupplierLambda((byte) 1);
    public static final Random random = new Random();
    public final TimelineWindow keys = new TimelineWindow();
    public final TimelinePeriod bounds = new TimelinePeriod();
    public final HashMap entries = new HashMap<>();
    public MediaTimeline timeline = MediaTimeline.EMPTY;
    public String currentId;
    /**
     * The value is -1 until an entry is committed. The fallback threshold lastCommitted + 1 is
     * therefore 0 when nothing has been committed yet.
     */
    public long lastCommitted = -1L;
    public SessionListener listener;

    /**
     * Only an entry that was created and has a sequence number advances lastCommitted; currentId
     * is cleared in every case.
     */
    public final void commitEntry(SessionEntry entry) {
        long l = entry.sequenceNumber;
        if (l != -1L && entry.created) {
            this.lastCommitted = l;
        }
        this.currentId = null;
    }

    /**
     * Returns the matching entry with the lowest sequence number, and a matching entry still at -1
     * always becomes the new best. A key with a sequence matches by sequence, ad group and ad
     * index; otherwise entries match by window index. When nothing matches, a new entry is created
     * and stored.
     */
    public final SessionEntry findOrCreateEntry(int windowIndex, PeriodKey periodKey) {
        HashMap hashMap2 = this.entries;
        SessionEntry bestMatch = null;
        long bestSequence = Long.MAX_VALUE;
        for (SessionEntry candidate : (Collection<SessionEntry>) hashMap2.values()) {
            long c = candidate.sequenceNumber;
            PeriodKey candidateKey = candidate.periodId;
            // Assign a sequence number to a window-only entry once a matching period shows up
            if (c == -1L && windowIndex == candidate.windowIndex && periodKey != null) {
                long sequence = periodKey.sequence;
                PlaybackTracker owner = candidate.owner;
                SessionEntry current = (SessionEntry) owner.entries.get(owner.currentId);
                long minSequence;
                // Example: with no current entry and lastCommitted at 4, the threshold is 5. A key
                // with sequence 3 leaves the candidate unnumbered, while sequence 6 assigns it.
                if (current == null || (minSequence = current.sequenceNumber) == -1L) {
                    minSequence = owner.lastCommitted + 1L;
                }
                if (sequence >= minSequence) {
                    candidate.sequenceNumber = sequence;
                }
            }
            long sequence;
            if (periodKey != null && (sequence = periodKey.sequence) != -1L) {
                // A candidate without its own key matches only a non-ad key with the same sequence
                // number. With a key, the sequence, adGroup and adIndex must all agree.
                if (candidateKey == null
                        ? periodKey.isAd() || sequence != candidate.sequenceNumber
                        : sequence != candidateKey.sequence || periodKey.adGroup != candidateKey.adGroup || periodKey.adIndex != candidateKey.adIndex) {
                    continue;
                }
            } else if (windowIndex != candidate.windowIndex) {
                continue;
            }
            long candidateSequence = candidate.sequenceNumber;
            if (candidateSequence != -1L && candidateSequence >= bestSequence) {
                // On a tie, the later candidate replaces the earlier one only when both entries
                // have period keys.
                if (candidateSequence == bestSequence) {
                    String label = RuntimeInfo.label;
                    if (bestMatch.periodId != null && candidateKey != null) {
                        bestMatch = candidate;
                    }
                }
                continue;
            }
            bestMatch = candidate;
            bestSequence = candidateSequence;
        }
        if (bestMatch == null) {
            String id = (String) idProvider.get();
            bestMatch = new SessionEntry(this, id, windowIndex, periodKey);
            hashMap2.put(id, bestMatch);
        }
        return bestMatch;
    }

    /**
     * Looks up the period's window index through the shared bounds object, then finds or creates
     * the entry. The method is synchronized on this tracker, as commit is.
     */
    public final synchronized String idFor(final MediaTimeline eventTimeline, final PeriodKey periodKey) {
        return this.findOrCreateEntry(eventTimeline.getPeriodByUid(periodKey.uid, this.bounds).windowIndex, periodKey).id;
    }

    public final synchronized void update(final PlaybackEvent event) {
        final MediaTimeline timeline = event.timeline;
        final int windowIndex = event.windowIndex;
        final PeriodKey periodKey = event.periodId;
        // An empty timeline ends the current session, if any, without creating an entry.
        if (timeline.isEmpty()) {
            final String currentId = this.currentId;
            if (currentId != null) {
                this.commitEntry((SessionEntry) this.entries.get(currentId));
            }
            return;
        }
        // The previous entry is read before currentId moves, so the ad check below can compare
        // against it.
        final SessionEntry previous = (SessionEntry) this.entries.get(this.currentId);
        this.currentId = this.findOrCreateEntry(windowIndex, periodKey).id;
        this.commit(event);
        if (periodKey != null) {
            final long sequence = periodKey.sequence;
            if (periodKey.isAd()) {
                // Staying on the same ad group and index within the same sequence needs no further
                // entry.
                if (previous != null && previous.sequenceNumber == sequence) {
                    final PeriodKey previousKey = previous.periodId;
                    if (previousKey != null && previousKey.adGroup == periodKey.adGroup && previousKey.adIndex == periodKey.adIndex) {
                        return;
                    }
                }
                // Otherwise an entry is ensured for a key built from the sequence and uid alone.
                this.findOrCreateEntry(windowIndex, new PeriodKey(sequence, periodKey.uid));
                this.listener.getClass();
            }
        }
    }

    public final synchronized void commit(final PlaybackEvent event) {
        this.listener.getClass();
        if (event.timeline.isEmpty()) {
            return;
        }
        final PeriodKey periodKey = event.periodId;
        if (periodKey != null) {
            final long sequence = periodKey.sequence;
            if (sequence != -1L) {
                final SessionEntry active = (SessionEntry) this.entries.get(this.currentId);
                long minSequence;
                if (active == null || (minSequence = active.sequenceNumber) == -1L) {
                    minSequence = this.lastCommitted + 1L;
                }
                // Ignore events for periods that precede the current session
                if (sequence < minSequence) {
                    return;
                }
            }
            final SessionEntry current = (SessionEntry) this.entries.get(this.currentId);
            // A current entry that has no sequence yet and sits on another window blocks the
            // event.
            if (current != null && current.sequenceNumber == -1L && current.windowIndex != event.windowIndex) {
                return;
            }
        }
        final SessionEntry entry = this.findOrCreateEntry(event.windowIndex, event.periodId);
        // The found entry becomes current only when no current entry was set.
        if (this.currentId == null) {
            this.currentId = entry.id;
        }
        final PeriodKey d2 = event.periodId;
        if (d2 != null && d2.isAd()) {
            final PeriodKey adKey = event.periodId;
            final SessionEntry entry2 = this.findOrCreateEntry(event.windowIndex, new PeriodKey(adKey.uid, adKey.sequence, adKey.adGroup));
            // created guards this one-time setup, so repeated events for the same ad entry skip
            // it.
            if (!entry2.created) {
                entry2.created = true;
                event.timeline.getPeriodByUid(event.periodId.uid, this.bounds);
                this.bounds.adGroupTime(event.periodId.adGroup);
                final String label = RuntimeInfo.label;
                this.listener.getClass();
            }
        }
        if (!entry.created) {
            entry.created = true;
            this.listener.getClass();
        }
        // Only the current entry is activated, and the active flag makes onSessionActive fire once
        // per entry.
        if (entry.id.equals(this.currentId)) {
            if (!entry.active) {
                entry.active = true;
                this.listener.onSessionActive(event, entry.id);
            }
        }
    }
}
