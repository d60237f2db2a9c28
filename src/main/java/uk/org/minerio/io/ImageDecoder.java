/*
 * Decodes each buffer by the prefix of its MIME type and then hands the same buffer to every next
 * pipeline stage. JPEG and BMP bytes are copied out at their exact length and decoded into a new
 * PixMap. MPEG-4 and H264 bytes are decoded in place through a decoder context kept per host and
 * channel in hostMap, so the frames of one stream share decoder state. ADPCM audio is decoded and
 * written back over the buffer's data when audio decoding is on; any other type, or audio while it
 * is off, is dropped. destroyAllMPEG4Contexts empties hostMap and frees the contexts.
 */
package uk.org.minerio.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.codecs.IBMPDecoder;
import uk.org.minerio.codecs.IJPEGDecoder;
import uk.org.minerio.codecs.IMPEG4Decoder;
import uk.org.minerio.codecs.awt.ImageIOBMPDecoder;
import uk.org.minerio.control.Host;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.graphics.PixMap;
import uk.org.minerio.graphics.TransparencyFilter;
import uk.org.minerio.util.ADPCMCodec;
import uk.org.minerio.util.H264Codec;
import uk.org.minerio.util.MJPEGDecoder;
import uk.org.minerio.util.MPEG4Codec;

public final class ImageDecoder extends PipelineStage {
    
    private static final Logger log = Logger.getLogger(ImageDecoder.class);

    private static final String EXCEPTION_CAUGHT_IN_IMAGE_DECODER_THREAD = "Exception caught in ImageDecoder:";

    // ---
    // --- PRIVATE CONSTANTS -------------------------------------------------------------
    // ---

    private static final String UNABLE_TO_DECODE_MPEG4_DATA = "Unable to decode MPEG4 data: ";
    private static final String UNABLE_TO_DECODE_H264_DATA = "Unable to decode H264 data: ";
    private static final String HOST_EQUALS                 = "host=";
    private static final String COMMA_SPACE                 = ", ";        
    private static final String CHANNEL_EQUALS              = "channel=";

    /**
     * Class to allow ImageDecoder to cheaply identify a host when
     * storing decoder context data. 
     *
     */
    private static class HostMap extends HashMap<Host, ChannelMap> {
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * Class to allow ImageDecoder to map context data to to a particular host and channel.     
     */
    private static class ChannelMap extends HashMap<Integer, IMPEG4Decoder.Context> {
        private static final long serialVersionUID = 1L;
    }    

    /** Codecs. These are singletons. */
    private final IBMPDecoder bmpDecoder;
    private final IJPEGDecoder jpegDecoder;
    /**
     * Both video codecs implement IMPEG4Decoder, so their contexts sit side by side in one
     * ChannelMap and are told apart only by their concrete Context class.
     */
    private final IMPEG4Decoder mpeg4Decoder;
    private final IMPEG4Decoder h264Decoder;

    /** hosts decoding -- used if we're mixing hosts */
    private final HostMap hostMap;

    /**
     * A string builder that can be reused (i.e. decreasing heap fragmentation) 
     * within the same thread /local scope to efficiently construct debug log 
     * messages. Note: instances are not thread safe!
     */
    private final StringBuilder sb;

    /** Do we decode audio? */
    private boolean decodeAudio = true;

    /**
     * Create an instance.
     */
    public ImageDecoder() {
        super();

        // BMP decoding gets its own ImageIO-based instance, while the other three codecs come from
        // their getInstance methods.
        bmpDecoder = new ImageIOBMPDecoder();
        
        jpegDecoder = MJPEGDecoder.getInstance();
        mpeg4Decoder = MPEG4Codec.getInstance();
        h264Decoder = H264Codec.getInstance();

        // Starts empty; an entry is added on the first MPEG-4 or H264 buffer seen for each host,
        // and null hosts are accepted as keys by HashMap.
        hostMap = new HostMap();
        
        sb = new StringBuilder();
    }

    /**
     * Allows us to turn off or on audio decoding.
     * @return true if audio decoding is on.
     */
    public boolean isDecodeAudioEnabled() {
        return this.decodeAudio;
    }

    public void setDecodeAudioEnabled(boolean decode) {
        this.decodeAudio = decode;
    }

    /** Default impl */
    public void close() {
    }

    public void enqueue(final ImageBuffer buf) throws StopPipelineException {
        // A new PixMap on every call, so a PixMap already attached to an earlier buffer is not
        // written over by a later decode.
        final PixMap pm = new PixMap();

        if (buf.getMIMEType().startsWith(ImageBuffer.MIME_JPEG)) {
            // getData can return an array longer than getDataLength (a buffer starts with at least
            // 64KB), so the decoder is given an exact-length copy.
            byte[] pic = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, pic, 0, buf.getDataLength());

            // Encrypted data that cannot be decrypted is not decoded. In that case, and when
            // decoding fails, no PixMap is set, but the buffer is still forwarded below.
            if (isDecodable(buf) 
                    && jpegDecoder.decodeJPEG(pic, pm)) {
                buf.setPixMap(pm);

                // if we don't have a comment, assume the comment is in JPEG format 
                if (buf.getComment() == null) {
                    // Only fills a comment that no earlier stage supplied; setComment also resets
                    // the buffer's cached second-in-minute.
                    buf.setComment(CommentEvent.extractCommentFromJPEGData(buf.getData()));
                }
            }

        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_BMP)) {
            byte[] pic = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, pic, 0, buf.getDataLength());

            // Unlike the other video types, BMP is decoded without the isDecodable check.
            if (bmpDecoder.decodeBMP(pic, pm)) {
                // Do a transparency pass so BMP images can let chinagraphics under things
                TransparencyFilter.setTransparentColor(pm, 0);

                buf.setPixMap(pm);
            }

        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_MP4)) {
            
            // The context is fetched before the decodable check, so even an undecodable buffer
            // creates or replaces the context for its host and channel.
            IMPEG4Decoder.Context mpeg4Context = getMPEG4DecoderContext(buf);

            if (isDecodable(buf) && mpeg4Decoder.decodeMPEG4(mpeg4Context, buf.getData(), buf.getDataLength(), pm)) {
                buf.setPixMap(pm);
            } else if (!isDecodable(buf)) {
                // Undecodable data still gets the new, undecoded PixMap attached, so later stages
                // see a PixMap object rather than null.
                buf.setPixMap(pm);
            } else {
                // A failed decode is only logged; the buffer keeps whatever PixMap it had and is
                // still forwarded.
                if (log.isEnabledFor(Level.ERROR)) {
                    sb.append(UNABLE_TO_DECODE_MPEG4_DATA);
                    sb.append(HOST_EQUALS);
                    sb.append(buf.getHost());
                    sb.append(COMMA_SPACE);
                    sb.append(CHANNEL_EQUALS);
                    sb.append(buf.getChannel());
                    
                    log.error(sb.toString());
                    sb.setLength(0); // clear for next use
                }
            }                                   
           
        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_H264)) {
            
            // If this host and channel last carried MPEG-4, that context is destroyed here and an
            // H264 one takes its place.
            IMPEG4Decoder.Context mpeg4Context = getH264DecoderContext(buf);

            if (isDecodable(buf) && h264Decoder.decodeMPEG4(mpeg4Context, buf.getData(), buf.getDataLength(), pm)) {
                buf.setPixMap(pm);                                  
            } else if (!isDecodable(buf)) {
                buf.setPixMap(pm);                                                      
            } else {
                if (log.isEnabledFor(Level.ERROR)) {
                    sb.append(UNABLE_TO_DECODE_H264_DATA);
                    sb.append(HOST_EQUALS);
                    sb.append(buf.getHost());
                    sb.append(COMMA_SPACE);
                    sb.append(CHANNEL_EQUALS);
                    sb.append(buf.getChannel());
                    
                    log.error(sb.toString());
                    sb.setLength(0); // clear for next use                                  
                }
            }                                   
        }
        else {
            // unknown data, or audio while audio decoding is off, is not passed on
            if (!buf.getMIMEType().startsWith(ImageBuffer.MIME_ADPCM) || !this.decodeAudio) return; // Bail out

            // The decoded samples replace the encoded bytes in the same buffer; copyDataFrom
            // allocates a larger array when the decoded length exceeds the capacity and throws
            // IllegalArgumentException above 2MB.
            final byte[] dec = ADPCMCodec.decode(buf.getData(), buf.getDataLength());
            buf.copyDataFrom(dec, dec.length);
        }

        // Every next stage gets the same buffer object, so a change made by one stage is seen by
        // those after it.
        for (final PipelineStage stage : nextStage()) {
            stage.enqueue(buf);

        }

    }

    // ---
    // --- PRIVATE METHODS ---------------------------------------------------------------
    // ---

    /**
     * Checks whether this buffer is decodable.
     */
    private static boolean isDecodable(ImageBuffer buf) {
        // True when there is no header, the data is not encrypted, or it is encrypted but can be
        // decrypted.
        return buf.getGenericVideoHeader() == null 
        || !buf.getGenericVideoHeader().isEncrypted()
        || buf.getGenericVideoHeader().canBeDecrypted();
    }

    /**
     * Hands each stored context to the codec whose Context class it is, then removes it through
     * the iterators, which avoids a ConcurrentModificationException; hostMap is empty afterwards.
     */
    public void destroyAllMPEG4Contexts() {
        Set<Map.Entry<Host, ChannelMap>> hostSet = hostMap.entrySet();        
        Iterator<Map.Entry<Host, ChannelMap>> hostIter = hostSet.iterator(); 
        while (hostIter.hasNext()) {
            Map.Entry<Host, ChannelMap> hostEntry = hostIter.next();
            ChannelMap channelMap = hostEntry.getValue();
            
            Set<Map.Entry<Integer, IMPEG4Decoder.Context>> channelSet = channelMap.entrySet();
            Iterator<Map.Entry<Integer, IMPEG4Decoder.Context>> channelIter = channelSet.iterator();
            while (channelIter.hasNext()) {
                Map.Entry<Integer, IMPEG4Decoder.Context> channelEntry = channelIter.next();
                IMPEG4Decoder.Context decoderContext = channelEntry.getValue();
                // A context of neither class is removed without being destroyed.
                if (decoderContext instanceof MPEG4Codec.Context) {
                    mpeg4Decoder.destroyContext(decoderContext);
                } else if (decoderContext instanceof H264Codec.Context) {
                    h264Decoder.destroyContext(decoderContext);
                }
                channelIter.remove();
            }
            hostIter.remove();
            
        }        
    }

    /**
     * Looks up the host, then the channel, creating whatever is missing. For example, the first
     * MPEG-4 buffer from host A on channel 2 creates a ChannelMap for A and a new context under 2,
     * and later buffers on that pair reuse it until an H264 buffer arrives on the same pair.
     */
    private IMPEG4Decoder.Context getMPEG4DecoderContext(final ImageBuffer buf) {
        ChannelMap channelMap = hostMap.get(buf.getHost());
        
        if (channelMap == null) {
            channelMap = new ChannelMap();
            hostMap.put(buf.getHost(), channelMap);            
        }
        
        IMPEG4Decoder.Context retContext = channelMap.get(buf.getChannel());                
        
        // Any context that is not an MPEG-4 one is replaced; an H264 context is destroyed first so
        // its codec resources are released.
        if (retContext == null || !(retContext instanceof MPEG4Codec.Context)) {
            if (retContext instanceof H264Codec.Context) h264Decoder.destroyContext(retContext);
            retContext = mpeg4Decoder.createContext();                
            channelMap.put(buf.getChannel(), retContext);
        }
        
        return retContext;
    }

    /**
     * Mirror of getMPEG4DecoderContext: the same host and channel slot holds whichever codec was
     * used last.
     */
    private IMPEG4Decoder.Context getH264DecoderContext(final ImageBuffer buf) {

        ChannelMap channelMap = hostMap.get(buf.getHost());
        if (channelMap == null) {
            channelMap = new ChannelMap();
            hostMap.put(buf.getHost(), channelMap);
        }                
        
        IMPEG4Decoder.Context retContext = channelMap.get(buf.getChannel());                
        if (retContext == null || !(retContext instanceof H264Codec.Context)) {
            if (retContext instanceof MPEG4Codec.Context) mpeg4Decoder.destroyContext(retContext);
            retContext = h264Decoder.createContext();                
            channelMap.put(buf.getChannel(), retContext);
        }
        
        return retContext;                            
    
    }

    /**
     * With ERROR enabled the exception goes to the log with its stack trace; otherwise a notice
     * and the buffer's summary go to standard error, and the message goes to the log only when
     * DEBUG is on.
     */
    private static void logException(Exception ex, ImageBuffer buf) {
        if (log.isEnabledFor(Level.ERROR)) {
            log.error(EXCEPTION_CAUGHT_IN_IMAGE_DECODER_THREAD, ex);
        } else {
            System.err.println(EXCEPTION_CAUGHT_IN_IMAGE_DECODER_THREAD);
            if (log.isEnabledFor(Level.DEBUG)) log.debug(ex.getMessage());
            if (buf != null) System.err.println(buf.toString());
        }     
    }   

}
