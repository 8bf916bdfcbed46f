/*
 * Plays short sounds held in numbered slots of MMAPI Players. loadSound builds and realizes one
 * player per slot from resource bytes. queueSound records by priority which slot should play next,
 * and run stops the previous sound and starts the queued one at the stored volume; play chains the
 * two. Playback happens only while the host's sound setting is on and shutdown has not closed the
 * players. run, loadSound, unloadSound, stopPlayback, isStarted and shutdown are synchronized on
 * this object, while queueSound is not.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements AudioControl, Runnable {
    private BaseCanvas host;
    private int soundCount;
    private volatile boolean closed;
    private int pendingIndex;
    /**
     * Slot whose player run last started, or -1. stopPlayback clears it together with
     * currentPlayer.
     */
    private int playingIndex;
    private int[] loopCounts;
    private Player[] players;
    private Player currentPlayer;
    private int lastPlayed;
    private int[] priorities;
    private int volume = 100;
    private int[] resources;

    public synchronized void shutdown() {
        // releases all players once audio is no longer needed
        if( !closed ) {
            closed = true;
            unloadSound( -1 );
        }
    }

    public boolean isSoundOn() {
        host.syncSettings( false );

        if( !closed && host.soundEnabled) {
            return true;
        }

        return false;
    }

    public void setPlaying(boolean play) {
        // Acts only on a change: playback is stopped first, then the new setting is stored and
        // pushed back through syncSettings(true).
        if (isSoundOn() != play) {
            stopPlayback(-1);
            host.soundEnabled = play;
            host.syncSettings( true );
        }
    }

    String mimeTypeFor(byte fileType) {
        // File type 2 maps to MPEG audio, 3 to AMR, and any other value to MIDI.
        return fileType == 2 ? "audio/mpeg" : (fileType == 3 ? "audio/amr" : "audio/midi");
    }

    private static Player createPlayer(byte[] data, int offset, int length, String mime) throws IOException, MediaException {
        return Manager.createPlayer(new ByteArrayInputStream(data), mime);
    }

    public synchronized void run() {
        if (isSoundOn()) {
            // The slot is copied to a local because stopPlayback below clears pendingIndex.
            int idx = pendingIndex;
            if (idx >= 0) {
                // Switching to another slot stops and frees the earlier player. Replaying the same
                // slot goes through stopPlayback, which stops the current player and clears both
                // indices.
                if (lastPlayed >= 0) {
                    if (lastPlayed != idx) {
                        Player p = players[lastPlayed];
                        if (p != null) {
                            try {
                                p.stop(); // deallocate alone does not stop a MIDI sound in MicroEmulator
                                p.deallocate();
                            } catch (Throwable th) {
                            }
                        }
                    } else {
                        stopPlayback(0);
                    }
                }
                lastPlayed = idx;
                pendingIndex = -1;
                // MicroEmulator closes a MIDI player at the end of its sound: load it again
                if (players[idx].getState() == Player.CLOSED)
                    loadSound(idx, resources[idx], loopCounts[idx], priorities[idx]);
                Player player = players[idx];
                try {
                    // A player that cannot be prefetched is dropped, and run returns without
                    // recording it as playing.
                    player.prefetch();
                } catch (Throwable th2) {
                    return;
                }
                try {
                    // Rewinds to the start. A failure here or in setLoopCount is ignored, and the
                    // sound still starts.
                    player.setMediaTime(0L);
                } catch (Throwable th3) {
                }
                try {
                    player.setLoopCount(loopCounts[idx]);
                } catch (Throwable th4) {
                }
                VolumeControl vc;
                vc = (VolumeControl) player.getControl(
                        "VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
                try {
                    player.start();
                } catch (Throwable th5) {
                    return;
                }
                playingIndex = idx;
                currentPlayer = player;
            }
        }
    }

    public synchronized void loadSound(int slot, int resourceId, int loops, int priority) {
        if (!closed) {
            // Reloading a slot first closes its old player, which stops playback if that slot is
            // playing or queued.
            if (players[slot] != null) {
                unloadSound(slot);
            }
            // Loop count, priority and resource id are kept so that run can rebuild the player
            // after it has been closed.
            loopCounts[slot] = loops;
            priorities[slot] = priority;
            resources[slot] = resourceId;
            // Any load or realize failure is swallowed. The slot may then stay null, which
            // queueSound treats as nothing to play, or hold an unrealized player.
            try {
                byte[] data = ResourceLoader.loadBytes(resourceId);
                byte fileType = ResourceLoader.getFileType(resourceId);
                players[slot] = createPlayer(data, 0, data.length, mimeTypeFor(fileType));
                players[slot].realize();
            } catch (Throwable th) {
            }
        }
    }

    public synchronized void unloadSound(int slot) {
        // -1 unloads every slot in turn.
        if (slot == -1) {
            for (int i = 0; i < soundCount; i++) {
                unloadSound(i);
            }
        } else {
            if (playingIndex == slot || pendingIndex == slot) {
                stopPlayback(0);
            }
            if (players[slot] != null) {
                players[slot].close();
                players[slot] = null;
            }
        }
    }

    public void queueSound(int volume, int slot) {
        if (isSoundOn() && players[slot] != null) {
            // A new request replaces the queued one only at equal or higher priority, so a tie
            // goes to the newer sound. A pending priority 2 is replaced by another priority 2 but
            // not by a 1.
            if (pendingIndex < 0 || priorities[pendingIndex] <= priorities[slot]) {
                int cur = playingIndex;
                Player p = currentPlayer;
                // a started player with higher priority is not interrupted
                if (p != null && p.getState() == Player.STARTED
                        && priorities[cur] > priorities[slot]) {
                    return;
                }
                pendingIndex = slot;
                this.volume = volume;
            }
        }
    }

    public synchronized void stopPlayback(int volume) {
        // Only a started player is stopped and deallocated, but the reference and both indices are
        // cleared in every case, which also cancels a queued sound.
        if (currentPlayer != null) {
            try {
                if (currentPlayer.getState() == Player.STARTED) {
                    currentPlayer.stop();
                    currentPlayer.deallocate();
                }
            } catch (Throwable th) {
            }
            currentPlayer = null;
        }
        pendingIndex = -1;
        playingIndex = -1;
    }

    public synchronized boolean isStarted(int slot) {
        if (slot == -1) {
            for (int i = 0; i < soundCount; i++) {
                if (isStarted(i)) {
                    return true;
                }
            }
            return false;
        }
        if (closed) {
            return false;
        }
        Player p = players[slot];
        return p != null && p.getState() == Player.STARTED;
    }

    public SoundPlayer(BaseCanvas canvas, int slots) {
        this.host = canvas;
        pendingIndex = -1;
        playingIndex = -1;
        this.soundCount = slots;
        loopCounts = new int[slots];
        priorities = new int[slots];
        players = new Player[slots];
        resources = new int[slots];
        lastPlayed = -1;
        ((GameScreen2) canvas).sound = this;
    }

    // queues slot id and starts it, at the volume the sound setting gives (low or high)
    public void play(int id) {
        // Queues and starts at once on the caller's thread.
        queueSound(((GameScreen2) host).highVolume ? 100 : 50, id);
        run();
    }

    public void stopAll() {
        stopPlayback(0);
    }
}
