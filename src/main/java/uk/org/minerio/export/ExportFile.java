package uk.org.minerio.export;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import uk.org.minerio.adffmpeg.ADFFMPEG;
import uk.org.minerio.adffmpeg.ADFFMPEGConstants;
import uk.org.minerio.adffmpeg.AVCodec;
import uk.org.minerio.adffmpeg.AVCodecContext;
import uk.org.minerio.adffmpeg.AVDictionary;
import uk.org.minerio.adffmpeg.AVDictionaryEntry;
import uk.org.minerio.adffmpeg.AVFormatContext;
import uk.org.minerio.adffmpeg.AVIOContext;
import uk.org.minerio.adffmpeg.AVMediaType;
import uk.org.minerio.adffmpeg.AVOutputFormat;
import uk.org.minerio.adffmpeg.AVPacket;
import uk.org.minerio.adffmpeg.AVRational;
import uk.org.minerio.adffmpeg.AVStream;
import uk.org.minerio.adffmpeg.CodecID;
import uk.org.minerio.util.FFMPEGCodec;
import uk.org.minerio.util.VideoTranscoder;

/**
 * Exports an AV file to a file. This file also checks for time stamp
 * corrections on every read frame and sets the correct timestamp.
 */
public class ExportFile {
	final int FRAME_REPORT_GAP = 32;

	private static final Logger log = Logger.getLogger(ExportFile.class);

	public static final int FRAME_RATE = 25;
	/**
	 * Integer division: 1000 / 25 = 40. A rate that does not divide 1000 evenly would be
	 * truncated.
	 */
	public static final long FRAME_INTERVAL = 1000 / FRAME_RATE;

	static final byte[] START_OF_SEQUENCE_CODE = { 0x00, 0x00, 0x01, (byte) 0xB0 };
	/**
	 * The four bytes from INDEX_OF_FIRST_WIDTH_BYTE on hold the size bits. Bytes 22 and 24 keep
	 * template bits that are ORed with size bits. Bytes 23 and 25 are overwritten.
	 */
	static final byte[] START_OF_SEQUENCE_TEMPLATE = { 0x00, 0x00, 0x01,
			(byte) 0xB0, // visual object sequence start code
			0x03, // profile and level indication
			0x00, 0x00, 0x01, (byte) 0xB5, 0x0b, // visual object start code
			0x00, 0x00, 0x01, 0x01, // video object start code
			0x00, 0x00, 0x01, 0x20, // video object layer start code
			0x00, (byte) 0x84, 0x40, (byte) 0xFA,
			// width and height are written from INDEX_OF_FIRST_WIDTH_BYTE
			// onwards
			0x28, 0x00, 0x20, 0x00, (byte) 0xA3, 0x00 };

	/**
	 * This must point into the template at the first size byte. Editing the template before it
	 * means moving this index.
	 */
	private static final int INDEX_OF_FIRST_WIDTH_BYTE = 22;

	public AVFormatContext outputFormatContext;
	public AVFormatContext inputFormatContext;
	AVIOContext inputAvioContext;
	AVIOContext outputAvioContext;
	// This is a convenience map to store associated dictionaries for each
	// stream.
	HashMap<Integer, AVDictionary> inputDictionaryMap;
	HashMap<Integer, AVDictionary> outputDictionaryMap;
	// Add all Streams that need to be copied
	HashMap<Integer, AVStream> inputStreamMap;
	HashMap<Integer, AVStream> outputStreamMap;
	AVCodecContext outputVideoCodecContext;
	AVDictionary inputFormatContextDictionary;
	AVDictionary outputFormatContextDictionary;
	String outputFilename;
	String inputFilename;
	Vector<Integer> streamToCopy;
	ExportFormat exportFormat;
	/**
	 * This is 1/AV_TIME_BASE. It is only used to rescale a zero DTS, which is 0 in any time base.
	 */
	AVRational baseq;
	int width;
	int height;
	/**
	 * Num/Den (1/10 by default) is forced onto every copied input stream and its codec in
	 * setupStream.
	 */
	int Num = 1;
	int Den = 10;
	/**
	 * Encodes the pictures again for an MPEG2 format, which cannot take the recording's own.
	 */
	private VideoTranscoder mpeg2Transcoder;
	private long mpeg2Frames;

	/**
	 * the constructor also contains some initialisation.
	 * 
	 * @param outputFilename
	 *            - where the output file should be stored.
	 * @param width
	 *            - the dimensions of the output video.
	 * @param height
	 *            - the dimensions of the output video.
	 * @param exportFormat
	 *            - which format to use, which is important for MPEG output.
	 */
	public ExportFile(String outputFilename, int width, int height,
			ExportFormat exportFormat) {
		this.outputFilename = outputFilename;
		this.width = width;
		this.height = height;
		this.exportFormat = exportFormat;
		this.inputDictionaryMap = new HashMap<Integer, AVDictionary>();
		this.outputDictionaryMap = new HashMap<Integer, AVDictionary>();
		this.inputStreamMap = new HashMap<Integer, AVStream>();
		this.outputStreamMap = new HashMap<Integer, AVStream>();
		this.streamToCopy = new Vector<Integer>();
		this.baseq = new AVRational();
		this.baseq.setNum(1);
		this.baseq.setDen(ADFFMPEGConstants.AV_TIME_BASE);
	}

	/**
	 * Use for setting the input file after the ExportFile has been initialised.
	 * 
	 * @param filename
	 *            - what file to be exported.
	 */
	public void setInputFilename(String filename) {
		this.inputFilename = filename;
	}

	/**
	 * Opens the input and output files while holding the codec semaphore.
	 */
	public void open() {
		try {
			// An interrupt while waiting becomes an unchecked exception before any permit is held.
			FFMPEGCodec.SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		int err;
		// The finally block returns the permit on every exit. Both open methods report failure by
		// throwing RuntimeException, which passes through here.
		try {
			// Open the video file. Read the file header and store info in
			// AVFormatContext
			// then open the codec for streams that we need to copy and
			// store it in AVStream which in turn stores AVCodecContext
			if ((err = openInputFile()) < 0) {
				log.error("Error Opening Input file : " + this.inputFilename
						+ " : " + err);
				return;
			}

			// Open the output file. Gets the correct muxer and store info
			// in
			// AVFormatContext
			// then add the streams selected for copy and store it in
			// AVStream
			if ((err = openOutputFile()) < 0) {
				log.error("Error Opening Output file : " + this.inputFilename
						+ " : " + err);
				return;
			}
		} finally {
			FFMPEGCodec.SEMAPHORE.release();
		}
	}

	/*
	 * Copy Metadata from the incoming file to the opening file all public tags
	 * should be preserved
	 */
	public void copyMetadataToFile() {

		AVDictionaryEntry t = null;
		int rflags = ADFFMPEGConstants.AV_METADATA_IGNORE_SUFFIX;
		// DONT_OVERWRITE lets file-level tags already copied win over stream tags with the same
		// key.
		int wflags = ADFFMPEGConstants.AV_METADATA_DONT_OVERWRITE;
		// Copy global metadata by initialize an empty key and read in the
		// next value until key is null.
		do {
			t = ADFFMPEG.av_dict_get(inputFormatContextDictionary, "", t, rflags);

			if (t != null) {
				ADFFMPEG.av_dict_set(outputFormatContextDictionary, t.getKey(),
						t.getValue(), wflags);

			}
		} while (t != null);

		// Stream tags are lifted to file level only when exactly one stream is copied.
		if (this.streamToCopy.size() == 1) {
			do {
				t = ADFFMPEG.av_dict_get(inputDictionaryMap.get(this.streamToCopy.get(0)), 
						"", t, rflags);
				if (t != null) {
					ADFFMPEG.av_dict_set(outputFormatContextDictionary,
							t.getKey(), t.getValue(), wflags);

				}
			} while (t != null);

		}

	}

	/**
	 * converts a rational number, containing a numerator and denominator, to a
	 * floating point representation
	 * 
	 * @param a
	 *            - AVRational which contains a numerator and denominator
	 * @return - double, the floating point value of the incoming rational type.
	 */
	double av_q2d(AVRational a) {
		// Java double division: a zero denominator gives infinity or NaN rather than an exception.
		return (double) a.getNum() / a.getDen();
	}

	/**
	 * Copy the stream parameters and time scale from ipStream to opStream
	 * 
	 * @param ipStream
	 *            - input AV Stream.
	 * @param opStream
	 *            - output AV Stream.
	 */
	public void setupStream(AVStream ipStream, AVStream opStream) {
		// The input time bases are overwritten before they are read below, so the branch choice
		// depends on Num/Den. With 1/10 and ticks_per_frame 1, prFrm = itime = 0.1 and the last
		// branch applies.
		ipStream.getTime_base().setNum(this.Num);
		ipStream.getTime_base().setDen(this.Den);
		ipStream.getCodec().getTime_base().setNum(this.Num);
		ipStream.getCodec().getTime_base().setDen(this.Den);
		opStream.setStream_copy(1);

		opStream.setDisposition(ipStream.getDisposition());

		// Pick the codec time base from the per-frame duration and the
		// stream time base.
		double prFrm = av_q2d(ipStream.getCodec().getTime_base())
				* ipStream.getCodec().getTicks_per_frame();
		double itime = av_q2d(ipStream.getTime_base());
		opStream.getTime_base();
		// prFrm below 0.01 falls back to 1/FRAME_RATE. With the forced 1/10 base this happens only
		// when ticks_per_frame is 0.
		if (prFrm < 0.01) {
			opStream.getTime_base().setNum(1);
			opStream.getTime_base().setDen(FRAME_RATE);
			opStream.getCodec().setTime_base(opStream.getTime_base());
		} else if ((prFrm > itime) && (itime < 0.001)) {
			opStream.getCodec().setTime_base(ipStream.getCodec().getTime_base());
			opStream.getCodec().getTime_base().setNum(
					opStream.getCodec().getTime_base().getNum()
							* ipStream.getCodec().getTicks_per_frame());
		} else {
			opStream.getCodec().setTime_base(ipStream.getTime_base());
		}

		opStream.getPts().setDen(opStream.getTime_base().getDen());
		opStream.getPts().setNum(opStream.getTime_base().getNum());
		opStream.setSample_aspect_ratio(ipStream.getSample_aspect_ratio());
		opStream.getCodec().setSample_aspect_ratio(
				ipStream.getSample_aspect_ratio());

		// Copy Stream Meta data to the new stream
		// Using a do{}while() in case the Key is null signaling last
		// element.

		AVDictionary stDict = inputDictionaryMap.get(ipStream.getIndex());
		AVDictionaryEntry t = null;
		do {
			t = ADFFMPEG.av_dict_get(stDict, "", t,
					ADFFMPEGConstants.AV_METADATA_IGNORE_SUFFIX);
			if (t != null) {
				ADFFMPEG.av_dict_set(outputDictionaryMap.get(opStream.getIndex()), t
						.getKey(), t.getValue(), 0);
				// openOutputFile adds each stream to outputStreamMap before calling this. So only
				// the first copied stream's tags also reach the file dictionary, with overwrite
				// allowed.
				if (this.outputStreamMap.size() == 1) {
					ADFFMPEG.av_dict_set(outputFormatContextDictionary, t.getKey(), t
							.getValue(), 0);
				}
			}

		} while (t != null);
	}

	/**
	 * Set up the output stream from the input stream
	 * 
	 * @param ipCodecContext
	 *            - input video codec
	 * @param opCodecContext
	 *            - output video codec
	 */
	public void setupcodecs(AVCodecContext ipCodecContext,
			AVCodecContext opCodecContext) {
		opCodecContext.setBits_per_raw_sample(ipCodecContext
				.getBits_per_raw_sample());
		opCodecContext
				.setChroma_sample_location(ipCodecContext
						.getChroma_sample_location());
		opCodecContext.setCodec_id(ipCodecContext.getCodec_id());
		opCodecContext.setCodec_type(ipCodecContext.getCodec_type());
		opCodecContext.setCodec_tag(ipCodecContext.getCodec_tag());
		opCodecContext.setBit_rate(ipCodecContext.getBit_rate());
		opCodecContext.setExtradata(ipCodecContext.getExtradata());
		opCodecContext.setExtradata_size(ipCodecContext.getExtradata_size());
		if (opCodecContext.getCodec_type() == AVMediaType.AVMEDIA_TYPE_AUDIO) {
			opCodecContext.setChannel_layout(ipCodecContext
					.getChannel_layout());
			opCodecContext.setSample_rate(ipCodecContext.getSample_rate());
			opCodecContext.setChannels(ipCodecContext.getChannels());
			opCodecContext.setFrame_size(ipCodecContext.getFrame_size());
			opCodecContext.setBlock_align(ipCodecContext.getBlock_align());
			// MP3 with block_align 1, and AC3 with any value, leave with block_align 0.
			if (((opCodecContext.getBlock_align() == 1) && (opCodecContext
					.getCodec_id() == CodecID.CODEC_ID_MP3))
					|| opCodecContext.getCodec_id() == CodecID.CODEC_ID_AC3) {
				opCodecContext.setBlock_align(0);
			}

			opCodecContext.setCodec_tag(ipCodecContext.getCodec_tag());
		} else if (opCodecContext.getCodec_type() == AVMediaType.AVMEDIA_TYPE_VIDEO) {
			opCodecContext.setPix_fmt(ipCodecContext.getPix_fmt());
			opCodecContext.setWidth(ipCodecContext.getWidth());
			opCodecContext.setHeight(ipCodecContext.getHeight());
			opCodecContext.setHas_b_frames(ipCodecContext.getHas_b_frames());
			// The export format is opened only after the input's pixel format, size and B-frame
			// flag are on the output context. So it sees the input dimensions, not the
			// constructor's.
			this.exportFormat.open(opCodecContext, this);
		} else if (opCodecContext.getCodec_type() == AVMediaType.AVMEDIA_TYPE_SUBTITLE) {
			opCodecContext.setWidth(ipCodecContext.getWidth());
			opCodecContext.setHeight(ipCodecContext.getHeight());
		} else {
			log.error("Unsupported Codec Type: "
					+ opCodecContext.getCodec_type().toString());
		}
	}

	/**
	 * This must run after the output IO context is set and before any stream is added.
	 */
	public void setupFile() {
		// Set output format to the appropriate file format
		this.outputFormatContext.setPreload((int) (0.5 * ADFFMPEGConstants.AV_TIME_BASE));
		this.outputFormatContext.setMax_delay((int) (0.7 * ADFFMPEGConstants.AV_TIME_BASE));
		this.outputFormatContext.setLoop_output(ADFFMPEGConstants.AVFMT_NOOUTPUTLOOP);
		/*
		 * set non blocking mode This will ensure the demuxer does not block
		 * waiting for a slow input. This is especially important when streaming
		 * inputs are being used.
		 */
		this.outputFormatContext.setFlags(this.outputFormatContext.getFlags()
				| ADFFMPEGConstants.AVFMT_FLAG_NONBLOCK);

		// Copy the file level metadata to the output
		AVDictionaryEntry t = null;
		do {
			t = ADFFMPEG.av_dict_get(inputFormatContextDictionary, "", t,
					ADFFMPEGConstants.AV_METADATA_IGNORE_SUFFIX);
			if (t != null) {
				ADFFMPEG.av_dict_set(outputFormatContextDictionary, t.getKey(), t
						.getValue(), 0);
			}

		} while (t != null);
	}

	/**
	 * Frees the streams and dictionaries, writes the output trailer and closes the input and
	 * output files.
	 */
	public void close() {
		int ii;
		// Free all input streams
		for (ii = 0; ii < this.inputFormatContext.getNb_streams(); ++ii) {
			AVStream st = this.inputStreamMap.get(ii);
			if (st != null) {
				AVDictionary dict = this.inputDictionaryMap.get(ii);
				ADFFMPEG.av_dict_free(dict);
				if (st.getCodec() != null) {
					ADFFMPEG.av_free(st.getCodec().getVoidPointer());
				}
				ADFFMPEG.av_free(st.getVoidPointer());
				this.inputStreamMap.remove(ii);
			}
		}
		ADFFMPEG.av_dict_free(this.inputFormatContextDictionary);
		this.inputFormatContext.delete();
		ii = 0;
		AVDictionary dict = null;
		// Write any data trailers needed by the output file
		if (ADFFMPEG.av_write_trailer(this.outputFormatContext) >= 0) {
			// Free all output streams
			while (!this.outputStreamMap.isEmpty()) {
				if (this.outputStreamMap.containsKey(ii)) {
					AVStream st = this.outputStreamMap.get(ii);
					if (st != null) {
						dict = this.outputDictionaryMap.get(ii);
						ADFFMPEG.av_dict_free(dict);
						if (st.getCodec() != null) {
							ADFFMPEG.av_free(st.getCodec().getVoidPointer());
						}
						ADFFMPEG.av_free(st.getVoidPointer());
						this.outputStreamMap.remove(ii);
					}
				}
				ii++;
			}
		}
		ADFFMPEG.av_dict_free(this.outputFormatContextDictionary);
		ADFFMPEG.avio_close(this.outputAvioContext);
	}

	/**
	 * All framing is delegated to the export format, which receives this object.
	 */
	public void writeVideoFrame(ByteBuffer data, int dataSize, long timestamp,
			boolean keyFrame) {
		exportFormat.writeVideoFrame(this, data, dataSize, timestamp, keyFrame);
	}

	/**
	 * to make mpeg4, we need what's called a start of sequence in the stream
	 * header
	 * 
	 * @param width
	 *            - the video width
	 * @param height
	 *            - the video height
	 * @return the start of sequence bytes with the width and height filled in
	 */
	static byte[] createMPEG4StartOfSequence(int width, int height) {
		// Width and height each take 13 bits. Higher bits are masked off. Example: 704x576 gives
		// bytes 22..25 = 0x28, 0xB0, 0x22, 0x40.
		if ((width > 0) && (height > 0)) {
			byte[] retVal = new byte[START_OF_SEQUENCE_TEMPLATE.length];
			System
					.arraycopy(START_OF_SEQUENCE_TEMPLATE, 0, retVal, 0,
							retVal.length);
			int pos = INDEX_OF_FIRST_WIDTH_BYTE;
			// OR the width and height bits into the template, which already
			// holds the bits surrounding them.
			byte temp = retVal[pos];
			// Width bits 12..10 go into the low 3 bits of byte 22, bits 9..2 fill byte 23, and
			// bits 1..0 go into the top of byte 24.
			temp |= (width & 0x1c00) >> 10;
			retVal[pos++] = temp;
			retVal[pos++] = (byte) ((width & 0x03fc) >> 2);
			temp = retVal[pos];
			temp |= (width & 0x03) << 6;
			// Height bits 12..8 go into the low 5 bits of byte 24, and bits 7..0 fill byte 25.
			temp |= (height & 0x1f00) >> 8;
			retVal[pos++] = temp;
			retVal[pos] = (byte) (height & 0x00ff);
			return retVal;
		} else {
			throw new IllegalArgumentException("The width was " + width
					+ " and the height was " + height
					+ " but neither should be below 1.");
		}

	}

	/**
	 * Seek back to the start of the file. Use this only to start the stream
	 * flush all buffered packets because we might have changed the stream index
	 * 
	 */
	void resetFilePosition() {
		int seekflags = 13;
		AVStream avStream;
		// iterate over all available streams looking for the first entry.
		for (int ii = 0; ii < inputFormatContext.getNb_streams(); ii++) {
			avStream = ADFFMPEG.getAVStreamAtIndex(inputFormatContext.getStreams(), ii);
			if (avStream != null) {
				if (avStream.getCodec() != null) {
					// flush the decoder if one is open
					if (avStream.getCodec().getCodec() != null) {
						ADFFMPEG.avcodec_flush_buffers(avStream.getCodec());
					}
					// Seek to the beginning of the first stream
					int err = ADFFMPEG.av_seek_frame(inputFormatContext, ii, -1, seekflags);
					if (err < 0) {
						// if the seek fails, reload the file instead
						loadfile();
					}
					break;
				}

			}
		}
	}

	/**
	 * Load file and initialise its Format context and dictionaries
	 * 
	 * @return the result of opening the input
	 */
	int loadfile() {
		int err;
		inputFormatContext = ADFFMPEG.avformat_alloc_context();
		// Create dictionary for file metadata
		inputFormatContextDictionary = new AVDictionary();
		inputAvioContext = new AVIOContext();
		// Set the IO context onto the file format
		inputFormatContext.setPb(inputAvioContext);
		if ((err = ADFFMPEG.avformat_open_input(inputFormatContext,
				inputFilename, null, inputFormatContextDictionary)) < 0) {
			throw new RuntimeException("Error Opening Input file : "
					+ inputFilename + " : " + err);
		}
		inputFormatContext.setMetadata(inputFormatContextDictionary);
		inputFormatContext.setMax_analyze_duration(1);
		// The limit is 16384 bytes.
		inputFormatContext.setProbesize(16384); // 16k
		return err;
	}

	/**
	 * Opens up the input file and initialises everything
	 */
	public int openInputFile() {
		int err = loadfile();
		// Read through the packets to find the video and audio streams
		this.scanForStreams();
		this.resetFilePosition();
		if (this.inputStreamMap.size() < 1) {
			throw new RuntimeException(
					"Video stream information is not found.");
		}

		return err;

	}

	/**
	 * Opens up the output file and initialises everything
	 */
	public int openOutputFile() {

		AVOutputFormat oFormat;
		// Guess Output Format using available plugins
		String formatShortName = null;
		String filename = null;
		String mimeType = null;
		// ".m2v" selects the "dvd" muxer by short name. Every other format is guessed from the
		// output filename.
		if (exportFormat.getExtension().equals(".m2v"))
			formatShortName = "dvd";
		else
			filename = this.outputFilename;

		if ((oFormat = ADFFMPEG.av_guess_format(formatShortName, filename, mimeType)) == null) {
			throw new RuntimeException("output format not found.");
		}

		// Prepare Output Format Context using the selected plugin
		outputFormatContext = new AVFormatContext();
		int err;
		if ((err = ADFFMPEG.avformat_alloc_output_context2(
				outputFormatContext, oFormat, null, outputFilename)) < 0) {
			throw new RuntimeException("output Context alloc faild: " + err);
		}
		// Create dictionary for file metadata
		outputFormatContextDictionary = new AVDictionary();
		outputFormatContext.setMetadata(outputFormatContextDictionary);
		// Set Output Format Context to use the selected plugin
		outputFormatContext.setOformat(oFormat);
		outputFormatContext.getOformat().getName();

		// Set file name
		outputFormatContext.setFilename(outputFilename);

		// Initialize necessary IO members

		outputAvioContext = new AVIOContext();
		// open the output file before the streams are created in the next
		// loop
		if ((err = ADFFMPEG.avio_open(outputAvioContext,
				outputFilename, ADFFMPEGConstants.AVIO_FLAG_WRITE)) < 0) {
			this.close();
			throw new RuntimeException("error in opening file: " + err);
		}
		// Set the IO context onto the file format
		outputFormatContext.setPb(outputAvioContext);
		// Perform any file level setup needed
		this.setupFile();
		// For all the streams to copy or convert adds a stream to the output
		// setups up the stream
		// setups up the codec parameters from the input to the output.
		for (int i = 0; i < inputFormatContext.getNb_streams(); i++) {
			// Output streams are keyed by the input stream index and created with that index as
			// their id.
			if (this.inputStreamMap.containsKey(i)) {
				AVDictionary tempDict = new AVDictionary();
				this.outputDictionaryMap.put(i, tempDict);
				AVStream tempStream = ADFFMPEG.av_new_stream(outputFormatContext, i);
				this.outputStreamMap.put(i, tempStream);
				// Set the stream metadata before anything else
				this.outputStreamMap.get(i).setMetadata(tempDict);
				setupcodecs(this.inputStreamMap.get(i).getCodec(),
						this.outputStreamMap.get(i).getCodec());
				setupStream(this.inputStreamMap.get(i), this.outputStreamMap
						.get(i));
			}
		}

		// Copy metadata to the open stream and file - Must occur after av_new_stream before
		// avformat_write_header
		copyMetadataToFile();

		// Give the header its own fresh options dictionary
		AVDictionary headerOptions = new AVDictionary();

		// Write the stream header, if any
		err = 0;
		if ((err = ADFFMPEG.avformat_write_header(outputFormatContext,
				headerOptions)) < 0) {
			this.close();
			// An error code of -1 is reported separately from other header errors.
			if (err == -1) {
				throw new RuntimeException(
						"Unknown error, Probably an unsupported stream format");
			} else {
				throw new RuntimeException("Header Write failed with Error code :" + err);
			}
		}
		return err;

	}

	/**
	 * Reads a frame from the input file
	 * 
	 * @param pkt
	 *            - structure to write the data to
	 * @return the result of reading the frame
	 */
	int loadFrame(AVPacket pkt) {
		int err = ADFFMPEG.av_read_frame(inputFormatContext, pkt);

		// A non-zero result or an empty packet is returned unchanged, and the caller treats either
		// as the end. Only negative results are logged.
		if ((err != 0) || (0 == pkt.getSize())) { // EOF Reached or nothing read
			if (err < 0) {
				log.warn("Loading frame Error : " + err);
			}
			return err;
		}

		if (pkt.getStream_index() >= inputFormatContext.getNb_streams()) {
			openCodec(pkt.getStream_index());
		}

		return err;
	}

	/**
	 * Open a codec for a given stream.
	 * 
	 * @param index
	 *            - id of the stream to open the codec on 
	 *		
	 * @return boolean 		TRUE if the codec was opened
	 */
	boolean openCodec(int index) {
		// Only audio and video streams below the stream count get a decoder.
		if ((index < inputFormatContext.getNb_streams())
				&& ((this.inputStreamMap.get(index).getCodec().getCodec_type() == AVMediaType.AVMEDIA_TYPE_VIDEO) || (this.inputStreamMap
						.get(index).getCodec().getCodec_type() == AVMediaType.AVMEDIA_TYPE_AUDIO))) {
			// open a codec and store it just like we would if it was a new
			// stream
			AVCodecContext cc = this.inputStreamMap.get(index).getCodec();
			AVCodec codec = ADFFMPEG.avcodec_find_decoder(cc.getCodec_id());
			ADFFMPEG.avcodec_open(cc, codec);
			return true;
		} else
			return false;
	}

	/**
	 * execute the actual transcoding, which is a movie-friendly way of saying format
	 * conversion.
	 */
	public void transcode() {
		// Create Packets for read and write
		AVPacket iPkt = new AVPacket();
		AVPacket oPkt = new AVPacket();
		// Frame Timestamp correction variables
		long firstFramePTS = Long.MIN_VALUE;
		// These are indexed by input stream index, grow on demand in timeCorrect, and persist for
		// the whole run.
		Vector<Long> lastFramePTS = new Vector<Long>();
		Vector<Long> streamOffset = new Vector<Long>();
		Vector<Integer> copiedStream = new Vector<Integer>();
		Vector<Integer> notCopiedStream = new Vector<Integer>();
		int err;
		// The loop stops at the first negative result or empty packet.
		while ((err = loadFrame(iPkt)) >= 0) {
			if ((err < 0) || (iPkt.getSize() == 0)) { // End of stream
				log.error("Frame Load Error : " + err);
				break;
			}
			// only copy streams that are specified.
			if (this.inputStreamMap.containsKey(iPkt.getStream_index())) {
				// Packets for the "libpar" muxer keep their original timestamps.
				if (!outputFormatContext.getOformat().getName()
						.equalsIgnoreCase("libpar")) {
					// firstFramePTS is carried across packets through the return value.
					firstFramePTS = timeCorrect(iPkt, firstFramePTS, lastFramePTS, streamOffset);
				}
				// DVD-Video holds MPEG-2 only, so its pictures are encoded again rather than copied
				if (exportFormat.isMPEG2()) {
					transcodeToMpeg2(iPkt);
					ADFFMPEG.av_free_packet(iPkt);
					continue;
				}
				// copy the packet and rescale its timestamps
				processFrame(iPkt, oPkt);
				// Writing the packet to an output media file ensuring correct
				// interleave.
				if (ADFFMPEG.av_interleaved_write_frame(outputFormatContext, oPkt) >= 0
						&& !copiedStream.contains(oPkt.getStream_index())) {
					copiedStream.add(oPkt.getStream_index());
				}
			} else {
				if (!notCopiedStream.contains(oPkt.getStream_index())) {
					notCopiedStream.add(oPkt.getStream_index());
				}
			}
			ADFFMPEG.av_free_packet(iPkt);
		}
	}

	/**
	 * Decodes a picture of the stream written as output stream 0 and encodes it as MPEG-2 at the
	 * format's frame size, repeated at the standard's frame rate up to its time, then hands each
	 * frame to the format.
	 */
	private void transcodeToMpeg2(AVPacket iPkt) {
		AVStream opStream = outputStreamMap.get(iPkt.getStream_index());
		if (opStream.getIndex() != 0)
			return;
		ByteBuffer data = iPkt.getData();
		// A frame lasts one frame of the chosen standard; NTSC's 30 frames a second are 30000/1001
		PalOrNtsc standard = ((Mpeg2Format) exportFormat).palOrNtsc;
		AVRational frameTime = new AVRational();
		frameTime.setNum(standard == PalOrNtsc.NTSC ? 1001 : 1);
		frameTime.setDen(standard.getFramesPerSecond() * (standard == PalOrNtsc.NTSC ? 1000 : 1));
		if (mpeg2Transcoder == null) {
			// A JPEG picture starts with the SOI marker FF D8; otherwise the stream is MPEG-4
			String input = data.get(0) == (byte) 0xFF && data.get(1) == (byte) 0xD8 ? "mjpeg" : "mpeg4";
			mpeg2Transcoder = new VideoTranscoder(input, "mpeg2video",
					exportFormat.getTargetWidth(), exportFormat.getTargetHeight(), frameTime);
		}
		long frame = ADFFMPEG.av_rescale_q(iPkt.getPts(),
				inputStreamMap.get(iPkt.getStream_index()).getTime_base(), frameTime);
		for (ByteBuffer encoded : mpeg2Transcoder.transcode(data, mpeg2Frames,
				(int) Math.max(1, frame + 1 - mpeg2Frames))) {
			writeVideoFrame(encoded, encoded.remaining(), ADFFMPEG.av_rescale_q(mpeg2Frames++,
					frameTime, opStream.getTime_base()), isMpeg2IFrame(encoded));
			VideoTranscoder.byteBuffers.deallocate(encoded);
		}
	}

	/**
	 * @return whether the frame's picture header (start code 00 00 01 00) codes an I picture
	 */
	static boolean isMpeg2IFrame(ByteBuffer frame) {
		for (int i = 0; i + 5 < frame.limit(); i++) {
			if (frame.get(i) == 0 && frame.get(i + 1) == 0 && frame.get(i + 2) == 1 && frame.get(i + 3) == 0)
				return ((frame.get(i + 5) >> 3) & 7) == 1;
		}
		return false;
	}

	/**
	 * Copies the input packet into the output packet and rescales its
	 * timestamps.
	 * 
	 * @param iPkt
	 * @param oPkt
	 */
	private void processFrame(AVPacket iPkt, AVPacket oPkt) {
		AVStream ipStream = inputStreamMap.get(iPkt.getStream_index());
		AVStream opStream = outputStreamMap.get(iPkt.getStream_index());
		AVRational iTimeBase = ipStream.getTime_base();
		AVRational oTimeBase = opStream.getTime_base();
		long iPts = iPkt.getPts();
		long iDts = iPkt.getDts();
		long noOpt = ADFFMPEG.AV_NOPTS_VALUE;
		// The output packet is allocated at the input size, then filled with a copy of the input
		// packet's data.
		ADFFMPEG.av_new_packet(oPkt, iPkt.getSize());
		oPkt.getData().put(iPkt.getData());
		// A missing PTS stays missing.
		if (iPts != noOpt) {
			oPkt.setPts(ADFFMPEG.av_rescale_q(iPts, iTimeBase, oTimeBase));
		} else {
			oPkt.setPts(noOpt);
		}
		// A missing DTS becomes 0.
		if (iDts == noOpt) {
			oPkt.setDts(ADFFMPEG.av_rescale_q(0, baseq, oTimeBase));
		} else {
			oPkt.setDts(ADFFMPEG.av_rescale_q(iDts, iTimeBase, oTimeBase));
		}

		oPkt.setDuration((int) ADFFMPEG.av_rescale_q(iPkt.getDuration(), iTimeBase,
				oTimeBase));
		oPkt.setStream_index(opStream.getIndex());
	}

	/* Reads through the packets of the file and records every video and
	 * audio stream found, opening a decoder for each.
	 */
	void scanForStreams() {
		boolean processing = true;
		AVPacket pkt;
		AVStream videoStream;
		int streamIndex = 0;
		int err;
		while (true == processing) {
			pkt = new AVPacket();
			err = loadFrame(pkt);
			// error means, end-of-file reached or invalid input stream
			if (err < 0) {
				processing = false;
				log.error("Stream Scan" + err);
			}
			// make sure we don't add streams twice, and only take video and
			// audio streams.
			else if (!this.inputStreamMap.containsKey(pkt.getStream_index())) {
				videoStream = ADFFMPEG.getAVStreamAtIndex(inputFormatContext
						.getStreams(), pkt.getStream_index());
				if ((videoStream.getCodec().getCodec_type() == AVMediaType.AVMEDIA_TYPE_VIDEO)
					|| (videoStream.getCodec().getCodec_type() == AVMediaType.AVMEDIA_TYPE_AUDIO)
				) {
					AVDictionary tempDict = new AVDictionary();
					this.streamToCopy.add(streamIndex++, pkt.getStream_index());
					this.inputDictionaryMap.put(pkt.getStream_index(), tempDict);
					this.inputStreamMap.put(pkt.getStream_index(), videoStream);
					AVCodec inputCodec;
					// Find the decoder for the selected stream
					if ((inputCodec = ADFFMPEG.avcodec_find_decoder(videoStream
							.getCodec().getCodec_id())) == null) {
						throw new RuntimeException("input Codec not found.");
					}
					// Open the decoder with previously selected stream
					err ^= err;
					if ((err = ADFFMPEG.avcodec_open(videoStream.getCodec(),
							inputCodec)) < 0) {
						throw new RuntimeException("Codec open failed. " + err);
					}
				}
			}
			ADFFMPEG.av_free_packet(pkt);
		}
	}

	/**
	 * Adjusts the packet timestamps for discontinuities in the input and makes
	 * them relative to the first frame.
	 * @param pkt current packet
	 * @param firstFramePTS
	 * @param lastFramePTS
	 * @param streamOffset
	 * @return the first frame timestamp to use for the following packets
	 */
	private long timeCorrect(AVPacket pkt, long firstFramePTS, Vector<Long> lastFramePTS,
			Vector<Long> streamOffset) {
		// Adjust for discontinuities.

		// If we sense that the input stream has gone backwards, as in a
		// discontinuity, get the difference
		// between this and last frame timestamp and add it to the offset,
		// which is used for the
		// output stream.

		int psi = pkt.getStream_index();
		// A stream's first packet only pads both vectors with zeros up to its index, so it never
		// counts as a discontinuity.
		if (psi < lastFramePTS.size()) {
			// An equal or earlier PTS counts as a jump back. Example: with offset 0, last 1000 and
			// new 200, the offset becomes -800 and the packet is shifted to 1000.
			if (pkt.getPts() <= lastFramePTS.get(psi)) {
				streamOffset.setElementAt(streamOffset.get(psi)
						+ pkt.getPts() - lastFramePTS.get(psi), psi);
			}
		} else {
			while (psi >= lastFramePTS.size()) {
				lastFramePTS.add((long) 0);
			}
			while (psi >= streamOffset.size()) {
				streamOffset.add((long) 0);
			}
		}

		// Take current timestamp from file into last frame vector
		lastFramePTS.setElementAt(pkt.getPts(), psi);

		// Apply new offset
		pkt.setPts(pkt.getPts() - streamOffset.get(psi));
		pkt.setDts(pkt.getDts() - streamOffset.get(psi));

		// If this is the first frame, remember its timestamp
		if (firstFramePTS == Long.MIN_VALUE) {
			firstFramePTS = pkt.getDts();
		}

		// Subtract the firstFramePTS from all timestamps
		pkt.setPts(pkt.getPts() - firstFramePTS);
		pkt.setDts(pkt.getDts() - firstFramePTS);
		return firstFramePTS;
	}
}
