/*
 * Plays mono 16-bit PCM audio on a background thread. Callers pass byte buffers to play, which
 * queues them. run takes each buffer, resamples it when the source rate differs from the chosen
 * output rate, and writes it to the sound line. stopRunning ends the loop and releases the line.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import uk.org.minerio.util.SampleRateConverter;

public class AudioPlayerThread extends Thread {
    private static final Logger log = Logger.getLogger(AudioPlayerThread.class);
    @NotNull
    private Option<SourceDataLine> lineOut = Option.none();
    private boolean stopped = false;
    private int sourceSampleRate;
    private final Queue queue = new Queue();
    private SampleRateConverter sampleRateConverter;

    public AudioPlayerThread() {
        this(8000);
    }
    public AudioPlayerThread(final int sampleRate) {
        sourceSampleRate = sampleRate;
        int targetSampleRate;
        // Picks an output rate from the source rate: 16000 and 22050 map to 22050, and 32000,
        // 44100 and 48000 map to 44100. Any other rate, such as the default 8000, maps to 11025
        // and so needs a converter.
        switch (sampleRate) {
            case 16000:
            case 22050:
                targetSampleRate = 22050;
                break;
            case 32000:
            case 44100:
            case 48000:
                targetSampleRate = 44100;
                break;
            default:
                targetSampleRate = 11025;
                break;
        }
        if(sourceSampleRate != targetSampleRate) {
            sampleRateConverter = new SampleRateConverter(sourceSampleRate, targetSampleRate);
        }
        // Signed, big-endian, one channel, 16 bits per sample; buffers passed to play are written
        // out in this layout.
        final AudioFormat format = new AudioFormat(targetSampleRate, 16, 1, true, true);
        final DataLine.Info sdl = new DataLine.Info(SourceDataLine.class, format);
        try {
            // If the line is unsupported or unavailable, lineOut stays empty, and run still takes
            // buffers from the queue but writes nothing.
            if (AudioSystem.isLineSupported(sdl)) {
                lineOut = Option.some((SourceDataLine) AudioSystem.getLine(sdl));
                for (SourceDataLine line : lineOut) {
                    line.open(format);
                    line.start();
                }
            }
        } catch (LineUnavailableException ex) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug(ex.getMessage());
            }
        }
    }

    @Override
    public void run(){
        while (!stopped) {
            try {
                // An interrupt from stopRunning ends the wait here, and the loop then checks the
                // flag again.
                byte[] pcm = queue.dequeue();
                if(sampleRateConverter !=null) {
                    sampleRateConverter.setInputSamples(pcm);
                    sampleRateConverter.sr_convert();
                    pcm = sampleRateConverter.getOutputSamples();
                }
                for (final SourceDataLine line : lineOut) {
                    line.write(pcm, 0, pcm.length);
                }
            } catch (InterruptedException ex) {
                //Stop blocking
            }
        }
    }

    public void play(final byte[] data){
        queue.enqueue(data);
    }

    /**
     * Flushes audio already handed to the line, then empties the queue, ignoring interrupts while
     * it does so.
     */
    private void clearAllQueuedData() {
        for (SourceDataLine cached: lineOut) {
            cached.flush();
        }
        while (!queue.isEmpty()){
            try {
                queue.dequeue();
            }catch (InterruptedException ex){
                //Wake up
            }
        }
    }

    public void stopRunning(){
        // Order matters: set the flag, stop the line, interrupt the blocked dequeue, drain the
        // queue, then close. Without an opened line, only the flag is set and the interrupt sent.
        stopped = true;
        if (lineOut.isNone()) {
            interrupt();
        }
        for (SourceDataLine line: lineOut) {            
            line.stop();
            interrupt();
            clearAllQueuedData();
            line.close();
            lineOut = Option.none();
        }
    }
}
