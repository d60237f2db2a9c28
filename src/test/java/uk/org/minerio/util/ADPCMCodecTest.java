package uk.org.minerio.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** ADPCM as the RTP audio threads use it: 640-sample blocks of microphone PCM out, player PCM back. */
public class ADPCMCodecTest {
    /** 640 samples of a 440 Hz tone at 8 kHz, little-endian as the microphone line gives them. */
    private static byte[] tone(int block) {
        byte[] pcm = new byte[1280];
        for (int i = 0; i < 640; i++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * (block * 640 + i) / 8000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Test
    public void eachBlockDecodesAloneCloseToTheInput() {
        ADPCMCodec codec = new ADPCMCodec();
        codec.encode(tone(0));
        byte[] pcm = tone(1);
        byte[] adpcm = codec.encode(pcm);
        assertEquals(324, adpcm.length);
        byte[] back = ADPCMCodec.decode(adpcm, adpcm.length);
        assertEquals(1280, back.length);
        for (int i = 0; i < 640; i++) {
            int in = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            int out = (short) (((back[2 * i] & 0xFF) << 8) | (back[2 * i + 1] & 0xFF));
            assertEquals("sample " + i, in, out, 1000);
        }
    }
}
