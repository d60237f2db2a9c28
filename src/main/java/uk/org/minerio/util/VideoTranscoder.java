package uk.org.minerio.util;

import fj.P1;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.org.minerio.adffmpeg.ADFFMPEG;
import uk.org.minerio.adffmpeg.ADFFMPEGConstants;
import uk.org.minerio.adffmpeg.AVCodec;
import uk.org.minerio.adffmpeg.AVCodecContext;
import uk.org.minerio.adffmpeg.AVFrame;
import uk.org.minerio.adffmpeg.AVPacket;
import uk.org.minerio.adffmpeg.AVRational;
import uk.org.minerio.adffmpeg.ImgReSampleContext;
import uk.org.minerio.adffmpeg.PixelFormat;

/**
 * Simple video transcoding filter.
 * 
 */
public class VideoTranscoder implements ADFFMPEGConstants {
	/**
	 * Output stream bit rate.
	 */
	private static final int BITRATE=4000000;

	/**
	 * Output stream frame rate.
	 */
	private static final int FRAME_RATE=25;

	/**
	 * Default time between keyframes for output codec (twice per second).
	 */
	private static final int I_FRAME_INTERVAL=FRAME_RATE/2;

	/**
	 * Size of output buffer, measured in bytes.
	 */
	private static final int OUTPUT_BUFFER_SIZE=256*1024;

	/**
	 * Input format identifier.
	 */
	private final String inputFormat;

	/**
	 * Logger.
	 */
	private final Logger log=Logger.getLogger(VideoTranscoder.class);

	/**
	 * Output format identifier.
	 */
	private final String outputFormat;

	/**
	 * Output frame duration (time base), or null for 1/FRAME_RATE.
	 */
	private final AVRational frameTime;

	/**
	 * Height, in pixels, of output frames.
	 */
	private final int outputHeight;

	/**
	 * Width, in pixels, of output frames.
	 */
	private final int outputWidth;

	/**
	 * Input stream codec.
	 */
	private AVCodec _inputCodec;

	/**
	 * Input stream codec context.
	 */
	private AVCodecContext _inputCodecContext;

	/**
	 * Output stream codec.
	 */
	private AVCodec _outputCodec;

	/**
	 * Output stream codec context.
	 */
	private AVCodecContext _outputCodecContext;

	/**
	 * Image resizing context.
	 */
	private ImgReSampleContext _resizeContext;

	/**
	 * Resize context input height.
	 */
	private int _resizeContextInputHeight;

	/**
	 * Resize context input width.
	 */
	private int _resizeContextInputWidth;

	/**
	 * ByteBuffers for encoding.
	 */
	public static final Pool<ByteBuffer> byteBuffers=new Pool<ByteBuffer>(
			new P1<ByteBuffer>() {
				@Override
				public ByteBuffer _1() {
					// Each pooled buffer holds 256 KiB, so that is the upper limit for a single
					// encoded frame.
					return ByteBuffer.allocateDirect(OUTPUT_BUFFER_SIZE);
				}
			}, 30);

	/**
	 * Four-byte direct buffer backing the {@link IntBuffer} through which the
	 * decoder reports whether a picture was produced.
	 */
	private final ByteBuffer fourBytes=ByteBuffer.allocateDirect(4);

	/**
	 * Video transcoder constructor.
	 * 
	 * @param inputCodecName
	 *            Name of input codec; MUST be a valid codec name within FFMPEG.
	 * @param outputCodecName
	 *            Name of output codec; MUST be a valid codec name within
	 *            FFMPEG.
	 * @param outputWidth
	 *            Width of output frames, in pixels.
	 * @param outputHeight
	 *            Height of output frames, in pixels.
	 */
	public VideoTranscoder(String inputCodecName, String outputCodecName,
			int outputWidth, int outputHeight) {
		this(inputCodecName, outputCodecName, outputWidth, outputHeight, null);
	}

	/**
	 * Video transcoder whose output frames each last frameTime (1/FRAME_RATE when null).
	 */
	public VideoTranscoder(String inputCodecName, String outputCodecName,
			int outputWidth, int outputHeight, AVRational frameTime) {
		this.frameTime=frameTime;
		if (inputCodecName==null)
			throw new NullPointerException("inputFormat == null");

		if (outputCodecName==null)
			throw new NullPointerException("outputFormat == null");

		if (outputWidth<=0)
			throw new IllegalArgumentException("(outputWidth==" + outputWidth
					+ ") <= 0");

		if (outputHeight<=0)
			throw new IllegalArgumentException("(outputHeight==" + outputHeight
					+ ") <= 0");

		inputFormat=inputCodecName;
		outputFormat=outputCodecName;

		this.outputWidth=outputWidth;
		this.outputHeight=outputHeight;

		// Unknown codec names are rejected here, before the semaphore is taken. The lookup results
		// are cached for later use.
		if (getInputCodec()==null)
			throw new IllegalArgumentException(inputCodecName
					+ " is not a valid FFMPEG codec name");

		if (getOutputCodec()==null)
			throw new IllegalArgumentException(outputCodecName
					+ " is not a valid FFMPEG codec name");

		try {
			// Codec open and close are serialised on the FFMPEGCodec semaphore. The finally block
			// releases it even when an open fails.
			FFMPEGCodec.SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			// The interrupt happens before the permit is held, so nothing is released here.
			throw new RuntimeException(e);
		}

		try {
			if (ADFFMPEG.avcodec_open(getInputCodecContext(), getInputCodec())<0)
				throw new RuntimeException("Unable to open input codec");

			if (ADFFMPEG.avcodec_open(getOutputCodecContext(), getOutputCodec())<0)
				throw new RuntimeException("Unable to open output codec");
		} finally {
			FFMPEGCodec.SEMAPHORE.release();
		}
	}

	/**
	 * Intracoding filter implementation. At present, we create the output codec
	 * context on instance construction but do not destroy it, as it is expected
	 * that the instance will survive for the duration of the filter
	 * implementation. The encoded buffers come from {@link #byteBuffers} and
	 * must be deallocated by the caller once they have been used.
	 * 
	 * @param inputData
	 *            {@link ByteBuffer}.
	 * @param timestamp
	 *            Time stamp for override output time stamps.
	 * @param repeats
	 *            Number of times output frames must be repeated; a value less
	 *            than one produces no output frames.
	 * @return List of encoded {@link ByteBuffer} instances; an empty list if
	 *         transcoding is unsuccessful.
	 */
	public synchronized List<ByteBuffer> transcode(ByteBuffer inputData,
			long timestamp, int repeats) {
		final List<ByteBuffer> results=new ArrayList<ByteBuffer>();

		if (inputData==null)
			throw new NullPointerException("inputData == null");

		// An empty buffer is rejected before any native decoder call is made.
		if (inputData.remaining()==0)
			throw new IllegalArgumentException("inputData.remaining() == 0");

		AVFrame frame=new AVFrame();
		final IntBuffer gotPicture=fourBytes.asIntBuffer();

		int numberOfBytes=0;

		AVFrame codedFrame=null;

		final AVPacket iPkt=new AVPacket();

		iPkt.setData(inputData.slice());
		iPkt.setSize(inputData.remaining());
		iPkt.setDts(timestamp);
		iPkt.setPos(AV_NOPTS_VALUE);

		final AVPacket oPkt=new AVPacket();

		numberOfBytes=ADFFMPEG.avcodec_decode_video2(getInputCodecContext(),
				frame, gotPicture, iPkt);
		if (numberOfBytes>0) {
			if (gotPicture.get(0)==0)
				return results;
			//
			// Preserve the time stamp.
			//
			long original=timestamp;
			//
			// Note the presentation time stamp.
			//
			codedFrame=getInputCodecContext().getCoded_frame();
			// Once the decoder exposes a coded frame, that frame is used instead, and the
			// "frame!=codedFrame" flags below become false, so conversion and scaling never free
			// it. When there is no coded frame, the locally decoded frame is passed with the flag
			// set to true.
			if (codedFrame!=null)
				frame=codedFrame;
			frame.setPts(original);
			//
			// Converting the colourspace may allocate a new output frame if the
			// input and output colourspaces do not match.
			//
			frame=convertColourspace(getInputCodecContext(), frame,
					frame!=codedFrame);
			// This is tested after conversion. If conversion allocated a new frame, the flag is
			// true and scaling frees that intermediate frame once it has been resampled.
			if (frame!=null)
				frame=scaleImage(getInputCodecContext(), frame, frame!=codedFrame);
			if (frame!=null) {
				// A repeats value below one skips the loop and returns an empty list. Each repeat
				// gets the next pts, so timestamp 1000 with repeats 3 encodes pts 1000, 1001 and
				// 1002. With a 1/25 time base that is 40 ms apart.
				for (int i=0; i<repeats; i++) {
					// Use a buffer from the pool.
					final ByteBuffer buffer=byteBuffers.allocate();

					// Pooled buffers can come back with the limit from an earlier encode. Clearing
					// restores the full 256 KiB before the encoder writes.
					buffer.clear();

					// Increment the timestamp
					frame.setPts(original);
					original=original+1;

					final int encodedLength=ADFFMPEG.avcodec_encode_video(
							getOutputCodecContext(), buffer, frame);

					if (encodedLength<0) {
						log.error("VideoTranscoder failed to encode frame");
						// A failed encode returns its buffer to the pool and the remaining repeats
						// still run, so the list can be shorter than repeats.
						byteBuffers.deallocate(buffer);
					} else {
						results.add(buffer);
						// The position stays at zero from clear(), so the caller sees exactly the
						// encodedLength bytes.
						buffer.limit(encodedLength);
					}
				}
				ADFFMPEG.avpicture_free(frame);
			}
		} else {
			log
					.error("VideoTranscoder failed to decode supplied video data");
		}

		return results;
	}

	/**
	 * Reset the transcoder state.
	 */
	public synchronized void reset() {
		// Dropping the context makes getOutputCodecContext build a fresh one with the same
		// settings. The result of avcodec_open is not checked on this path.
		destroyOutputCodecContext();

		try {
			FFMPEGCodec.SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		try {
			ADFFMPEG.avcodec_open(getOutputCodecContext(), getOutputCodec());
		} finally {
			FFMPEGCodec.SEMAPHORE.release();
		}
	}

	/**
	 * Convert the input colourspace to a colourspace suitable for output.
	 * 
	 * @param inputCodecContext
	 *            {@link AVCodecContext}.
	 * @param inputFrame
	 *            {@link AVFrame}.
	 * @param deallocateFrame
	 *            {@code true} if {@code inputFrame} should be deallocated by
	 *            this method on success.
	 * @return Converted {@link AVFrame} or {@code null} if an error occurred
	 *         during colourspace conversion.
	 */
	private AVFrame convertColourspace(AVCodecContext inputCodecContext,
			AVFrame inputFrame, boolean deallocateFrame) {
		AVFrame outputFrame=inputFrame;

		if (inputCodecContext==null)
			throw new NullPointerException("context == null");

		if (inputFrame==null)
			throw new NullPointerException("frame == null");

		// Conversion happens only when the input format differs from the output's fixed YUV420P.
		// Otherwise the input frame is returned unchanged.
		if (inputCodecContext.getPix_fmt()!=getOutputCodecContext()
				.getPix_fmt()) {
			PixelFormat inputPixelFormat;

			//
			// The JPEG pixel formats are converted as their equivalent
			// non-JPEG formats.
			if (inputCodecContext.getPix_fmt()==PixelFormat.PIX_FMT_YUVJ420P)
				inputPixelFormat=PixelFormat.PIX_FMT_YUV420P;
			else if (inputCodecContext.getPix_fmt()==PixelFormat.PIX_FMT_YUVJ422P)
				inputPixelFormat=PixelFormat.PIX_FMT_YUV422P;
			else if (inputCodecContext.getPix_fmt()==PixelFormat.PIX_FMT_YUVJ444P)
				inputPixelFormat=PixelFormat.PIX_FMT_YUV444P;
			else
				inputPixelFormat=inputCodecContext.getPix_fmt();

			outputFrame=new AVFrame();

			boolean conversionSuccessful=false;

			// A return value of zero means the picture was allocated.
			if (ADFFMPEG.avpicture_alloc(outputFrame,
					getOutputCodecContext().getPix_fmt(),
					inputCodecContext.getWidth(),
					inputCodecContext.getHeight())==0) {
				if (ADFFMPEG
						.img_convert(outputFrame,
								getOutputCodecContext().getPix_fmt().swigValue(),
								inputFrame,
								inputPixelFormat.swigValue(),
								inputCodecContext.getWidth(),
								inputCodecContext.getHeight())==0) {
					conversionSuccessful=true;
					if (deallocateFrame)
						ADFFMPEG.avpicture_free(inputFrame);
				} else {
					log.error("VideoTranscoder failed to convert colourspace");
				}
			} else {
				log
						.error("VideoTranscoder failed to allocate frame for colourspace conversion");
			}

			// Returning null makes transcode skip both scaling and encoding for this packet.
			if (!conversionSuccessful) {
				ADFFMPEG.avpicture_free(outputFrame);
				if (deallocateFrame)
					ADFFMPEG.avpicture_free(inputFrame);
				outputFrame=null;
			}
		}

		return outputFrame;
	}

	/**
	 * Destroy the output codec context.
	 */
	private void destroyOutputCodecContext() {
		try {
			FFMPEGCodec.SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		try {
			if (_outputCodecContext!=null) {
				ADFFMPEG.avcodec_close(_outputCodecContext);
				ADFFMPEG.av_free(_outputCodecContext.getVoidPointer());
			}
			// Set to null unconditionally so the next getOutputCodecContext call allocates and
			// configures a new context.
			_outputCodecContext=null;
		} finally {
			FFMPEGCodec.SEMAPHORE.release();
		}
	}

	/**
	 * Create a new, scaled image.
	 * 
	 * @param inputCodecContext
	 *            Input codec context.
	 * @param inputFrame
	 *            Input {@link AVFrame}.
	 * @param deallocateFrame
	 *            Whether {@code inputFrame} must be deallocated if this method
	 *            returns a non-null {@link AVFrame}.
	 * @return {@link AVFrame}, or {@code null}.
	 */
	private AVFrame scaleImage(AVCodecContext inputCodecContext,
			AVFrame inputFrame, boolean deallocateFrame) {
		AVFrame outputFrame=inputFrame;

		if (inputCodecContext==null)
			throw new NullPointerException("context == null");

		if (inputFrame==null)
			throw new NullPointerException("frame == null");

		// A new frame is always allocated here, even when the input already has the output size.
		outputFrame=new AVFrame();
		ADFFMPEG.avcodec_get_frame_defaults(outputFrame);
		if (ADFFMPEG.avpicture_alloc(outputFrame,
				getOutputCodecContext().getPix_fmt(), this.outputWidth,
				this.outputHeight)==0) {
			//
			// Create the resize context and resample the image.
			ADFFMPEG
					.img_resample(getResizeContext(
							inputCodecContext.getWidth(),
							inputCodecContext.getHeight()), outputFrame,
							inputFrame);
			if (deallocateFrame)
				ADFFMPEG.avpicture_free(inputFrame);
		} else {
			log.error("VideoTranscoder failed to allocate frame for scaling operation");
			ADFFMPEG.avpicture_free(outputFrame);
			outputFrame=null;
		}

		return outputFrame;
	}

	/**
	 * @return the _inputCodec
	 */
	private AVCodec getInputCodec() {
		if (_inputCodec==null)
			_inputCodec=ADFFMPEG.avcodec_find_decoder_by_name(inputFormat);
		return _inputCodec;
	}

	/**
	 * @return the _inputCodecContext
	 */
	private AVCodecContext getInputCodecContext() {
		if (_inputCodecContext==null)
			_inputCodecContext=ADFFMPEG.avcodec_alloc_context();
		return _inputCodecContext;
	}

	/**
	 * @return the _outputCodec
	 */
	private AVCodec getOutputCodec() {
		if (_outputCodec==null)
			_outputCodec=ADFFMPEG.avcodec_find_encoder_by_name(outputFormat);

		return _outputCodec;
	}

	/**
	 * @return the outputCodecContext
	 */
	private AVCodecContext getOutputCodecContext() {
		if (_outputCodecContext==null) {
			_outputCodecContext=ADFFMPEG.avcodec_alloc_context();
			// For mpeg4, the global header flag places the codec headers in the context's
			// extradata rather than in the stream.
			if (Strings.equalsIgnoreCase(outputFormat, "mpeg4")) {
				_outputCodecContext.setFlags(_outputCodecContext.getFlags()
						| ADFFMPEG.CODEC_FLAG_GLOBAL_HEADER);
			}
			_outputCodecContext.setPix_fmt(PixelFormat.PIX_FMT_YUV420P);
			_outputCodecContext.getTime_base().setNum(1);
			// A time base of 1/25 makes one pts unit equal to one frame.
			_outputCodecContext.getTime_base().setDen(FRAME_RATE);
			if (frameTime!=null)
				_outputCodecContext.setTime_base(frameTime);
			_outputCodecContext.setWidth(this.outputWidth);
			_outputCodecContext.setHeight(this.outputHeight);

			_outputCodecContext.setBit_rate(BITRATE);
			_outputCodecContext.setWorkaround_bugs(ADFFMPEG.FF_BUG_AUTODETECT);
			_outputCodecContext.setMe_method(1);
			// Set the intracoded frame (I-frame) interval
			if (Strings.equalsIgnoreCase(inputFormat, "mjpeg"))
				_outputCodecContext.setGop_size(0);
			else
				_outputCodecContext.setGop_size(I_FRAME_INTERVAL);
		}

		return _outputCodecContext;
	}

	/**
	 * @return the resizeContext
	 */
	private ImgReSampleContext getResizeContext(int width, int height) {
		// The resample context is rebuilt whenever the input dimensions change. This lets a stream
		// that changes resolution keep scaling to the fixed output size.
		if (_resizeContext==null
				|| width!=getResizeContextInputWidth()
				|| height!=getResizeContextInputHeight()) {
			if (_resizeContext!=null)
				ADFFMPEG.img_resample_close(_resizeContext);
			_resizeContext=ADFFMPEG.img_resample_init(this.outputWidth,
					this.outputHeight, width, height);
			setResizeContextInputWidth(width);
			setResizeContextInputHeight(height);
		}
		return _resizeContext;
	}

	/**
	 * @param height
	 *            the resizeContextInputHeight to set
	 */
	private void setResizeContextInputHeight(int height) {
		_resizeContextInputHeight=height;
	}

	/**
	 * @return the resizeContextInputHeight
	 */
	private int getResizeContextInputHeight() {
		return _resizeContextInputHeight;
	}

	/**
	 * @param width
	 *            the resizeContextInputWidth to set
	 */
	private void setResizeContextInputWidth(int width) {
		_resizeContextInputWidth=width;
	}

	/**
	 * @return the resizeContextInputWidth
	 */
	private int getResizeContextInputWidth() {
		return _resizeContextInputWidth;
	}
}
