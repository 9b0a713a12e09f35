package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.microemu.midp.media.BasicPlayer;

/**
 * Stand-in for the phone's camera and speaker, in place of MicroEmulator's Manager (whose
 * createPlayer gives null for "capture://video" and for "audio/X-wav"). The camera's snapshot is
 * the picture file that the system property camera.picture names; a WAV sound is decoded with
 * javax.sound.sampled and played where the machine has a sound line, else its format and length
 * are printed.
 */
public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        return new CameraPlayer(System.getProperty("camera.picture"));
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/x-wav".equalsIgnoreCase(type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        try {
            return new WavPlayer(AudioSystem.getAudioInputStream(new BufferedInputStream(stream)));
        } catch (UnsupportedAudioFileException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /** The camera: draws no live video, and its snapshot is the bytes of the picture file. */
    static class CameraPlayer extends BasicPlayer implements VideoControl {

        private final String picture;

        CameraPlayer(String picture) {
            this.picture = picture;
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            if (picture == null) {
                throw new MediaException("No picture: set the system property camera.picture");
            }
            try {
                return Files.readAllBytes(Paths.get(picture));
            } catch (IOException e) {
                throw new MediaException("Can't read " + picture + ": " + e);
            }
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public int getDisplayWidth() {
            return 0;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setVisible(boolean visible) {
        }

        public Control getControl(String type) {
            return "VideoControl".equals(type) ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public String getContentType() {
            return "video";
        }

        public void close() {
            setState(CLOSED);
        }
    }

    /** The speaker: plays one decoded WAV sound. */
    static class WavPlayer extends BasicPlayer {

        private final AudioInputStream audio;

        WavPlayer(AudioInputStream audio) {
            this.audio = audio;
        }

        public synchronized void start() throws MediaException {
            super.start();
            try {
                final Clip clip = AudioSystem.getClip();
                clip.addLineListener(e -> {
                    if (e.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                });
                clip.open(audio);
                clip.start();
            } catch (LineUnavailableException | IllegalArgumentException | IOException e) {
                System.out.println("Manager: no sound line, WAV " + audio.getFormat() + ", "
                        + audio.getFrameLength() + " frames");
            }
        }

        public Control getControl(String type) {
            return null;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public String getContentType() {
            return "audio/x-wav";
        }

        public void close() {
            setState(CLOSED);
        }
    }
}
