/*
 * Exposes each field of a native codec context structure to Java as a get/set pair. Every accessor
 * hands the wrapper's stored native address, plus the wrapper itself, to a static native method in
 * ADFFMPEGJNI that reads or writes that one field. Apart from the address and an ownership flag,
 * no field values are held on the Java side. The public no-argument constructor allocates a fresh
 * struct that this wrapper owns, while the protected constructor wraps an existing address with
 * the ownership the caller states. delete, called directly or from finalize, frees owned memory at
 * most once and zeroes the address, so the accessors are meant for use before that point.
 */
package uk.org.minerio.adffmpeg;

import java.nio.ByteBuffer;

/**
 * Instances are thin handles over one native struct. Two wrappers holding the same address see
 * each other's writes at once, because every read and write goes straight to native memory instead
 * of a Java copy.
 */
public class AVCodecContext extends SWIG {
	
	/**
	 * Address of the native struct, or 0 once delete has run. Every accessor forwards this value
	 * unchanged, including 0, so the Java side does no check before calling native code.
	 */
	private long swigCPtr;
	/**
	 * True only while this wrapper is responsible for freeing the native struct. delete clears it
	 * before freeing, which is what limits the free to a single time per wrapper.
	 */
	protected boolean swigCMemOwn;

	/**
	 * Wraps an existing address without allocating anything. cMemoryOwn decides whether delete
	 * will free the struct: true hands that job to this wrapper, false leaves it with whoever
	 * supplied the address.
	 */
	protected AVCodecContext(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	/**
	 * Static so that it accepts null: a null wrapper becomes address 0, which lets callers pass an
	 * absent context into native calls. Example: getCPtr(null) returns 0, and so does getCPtr on a
	 * wrapper whose delete has already run.
	 */
	static protected long getCPtr(AVCodecContext obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * The garbage collector calls this at most once per object. Reusing delete means an owned
	 * struct is still freed if the caller never released it, and because delete zeroed the
	 * address, an earlier explicit delete makes this call do nothing.
	 */
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so that two threads, or a thread and the finalizer, cannot both see the owned
	 * flag set and free the same struct. Example: a first call with owned true and a nonzero
	 * address clears the flag, frees the struct and sets the address to 0; a second call finds 0
	 * and returns at once. A non-owning wrapper only drops its address.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Cleared before the native free rather than after, so that even if the native
				// call throws, no later delete or finalize tries the free again.
				swigCMemOwn = false;
				ADFFMPEGJNI.delete_AVCodecContext(swigCPtr);
			}
			// Zeroed for owned and non-owned wrappers alike, so the wrapper stops referring to the
			// struct. Accessors called after this point pass 0 to the native side.
			swigCPtr = 0;
		}
	}

	/**
	 * Unlike the static getCPtr, this needs a non-null receiver. It returns the address as stored,
	 * which is 0 after delete.
	 */
	protected long getPointer() {
		return swigCPtr;
	}

	/**
	 * The class wrapper is reduced to its raw address by its own getCPtr before the call, so only
	 * that address reaches the native field, not the Java object.
	 */
	public void setAv_class(SWIGTYPE_p_AVClass value) {
		ADFFMPEGJNI.AVCodecContext_av_class_set(swigCPtr, this,
				SWIGTYPE_p_AVClass.getCPtr(value));
	}

	/**
	 * A zero address comes back as null rather than as a wrapper around 0. Any other address is
	 * wrapped with its ownership argument false, so the returned wrapper is not made responsible
	 * for freeing that memory.
	 */
	public SWIGTYPE_p_AVClass getAv_class() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_av_class_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_AVClass(cPtr, false);
	}

	/**
	 * No range check happens in Java. Whatever the int holds, negatives and zero included, is
	 * written to the native field as is.
	 */
	public void setBit_rate(int value) {
		ADFFMPEGJNI.AVCodecContext_bit_rate_set(swigCPtr, this, value);
	}

	/**
	 * Each call reads native memory again. A value changed on the native side is therefore seen on
	 * the next call, with no refresh step needed.
	 */
	public int getBit_rate() {
		return ADFFMPEGJNI.AVCodecContext_bit_rate_get(swigCPtr, this);
	}

	public void setBit_rate_tolerance(int value) {
		ADFFMPEGJNI.AVCodecContext_bit_rate_tolerance_set(swigCPtr, this,
				value);
	}

	public int getBit_rate_tolerance() {
		return ADFFMPEGJNI.AVCodecContext_bit_rate_tolerance_get(swigCPtr, this);
	}

	/**
	 * The flags are a plain int here, so setting or clearing one bit means reading with getFlags,
	 * changing the bit and writing back. That read-modify-write is not atomic if several threads
	 * touch the same context.
	 */
	public void setFlags(int value) {
		ADFFMPEGJNI.AVCodecContext_flags_set(swigCPtr, this, value);
	}

	public int getFlags() {
		return ADFFMPEGJNI.AVCodecContext_flags_get(swigCPtr, this);
	}

	public void setSub_id(int value) {
		ADFFMPEGJNI.AVCodecContext_sub_id_set(swigCPtr, this, value);
	}

	public int getSub_id() {
		return ADFFMPEGJNI.AVCodecContext_sub_id_get(swigCPtr, this);
	}

	public void setMe_method(int value) {
		ADFFMPEGJNI.AVCodecContext_me_method_set(swigCPtr, this, value);
	}

	public int getMe_method() {
		return ADFFMPEGJNI.AVCodecContext_me_method_get(swigCPtr, this);
	}

	/**
	 * Only the buffer is passed. The separate size field is not touched by this call, so the
	 * length has to be written with setExtradata_size as its own step.
	 */
	public void setExtradata(ByteBuffer value) {
		ADFFMPEGJNI.AVCodecContext_extradata_set(swigCPtr, this, value);
	}

	/**
	 * The ByteBuffer is produced entirely by the native method. This class adds no length
	 * handling, and getExtradata_size reads the stored length through a separate call.
	 */
	public ByteBuffer getExtradata() {
		return ADFFMPEGJNI.AVCodecContext_extradata_get(swigCPtr, this);
	}

	public void setExtradata_size(int value) {
		ADFFMPEGJNI.AVCodecContext_extradata_size_set(swigCPtr, this, value);
	}

	public int getExtradata_size() {
		return ADFFMPEGJNI.AVCodecContext_extradata_size_get(swigCPtr, this);
	}

	/**
	 * Passes the raw address from AVRational.getCPtr and then the AVRational object itself,
	 * following the same address-then-object order this class uses when it passes its own pointer
	 * and this.
	 */
	public void setTime_base(AVRational value) {
		ADFFMPEGJNI
				.AVCodecContext_time_base_set(swigCPtr, this, AVRational
						.getCPtr(value), value);
	}

	/**
	 * The AVRational returned is built with ownership false, so releasing it is not meant to free
	 * memory belonging to this context. A zero address yields null.
	 */
	public AVRational getTime_base() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_time_base_get(swigCPtr, this);
		return (cPtr == 0) ? null : new AVRational(cPtr, false);
	}

	/**
	 * Width and height are written by separate calls with no cross-check, so between the two calls
	 * the native struct briefly holds the new width with the old height.
	 */
	public void setWidth(int value) {
		ADFFMPEGJNI.AVCodecContext_width_set(swigCPtr, this, value);
	}

	public int getWidth() {
		return ADFFMPEGJNI.AVCodecContext_width_get(swigCPtr, this);
	}

	public void setHeight(int value) {
		ADFFMPEGJNI.AVCodecContext_height_set(swigCPtr, this, value);
	}

	public int getHeight() {
		return ADFFMPEGJNI.AVCodecContext_height_get(swigCPtr, this);
	}

	public void setGop_size(int value) {
		ADFFMPEGJNI.AVCodecContext_gop_size_set(swigCPtr, this, value);
	}

	public int getGop_size() {
		return ADFFMPEGJNI.AVCodecContext_gop_size_get(swigCPtr, this);
	}

	/**
	 * value.swigValue() runs in Java before the native call, so a null PixelFormat throws
	 * NullPointerException and leaves the native field unchanged.
	 */
	public void setPix_fmt(PixelFormat value) {
		ADFFMPEGJNI.AVCodecContext_pix_fmt_set(swigCPtr, this, value
				.swigValue());
	}

	/**
	 * The native int is mapped back to a constant by PixelFormat.swigToEnum. How an int with no
	 * matching constant is handled is decided there, not in this getter.
	 */
	public PixelFormat getPix_fmt() {
		return PixelFormat.swigToEnum(ADFFMPEGJNI.AVCodecContext_pix_fmt_get(
				swigCPtr, this));
	}

	/**
	 * The field takes a native function address, unwrapped from the opaque wrapper by its getCPtr.
	 * This class never calls through that address itself; it only stores it.
	 */
	public void setDraw_horiz_band(SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void  value) {
		ADFFMPEGJNI
				.AVCodecContext_draw_horiz_band_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void
								.getCPtr(value));
	}

	/**
	 * A zero address, meaning no function is stored, comes back as null, so an unset callback can
	 * be detected with a plain null check.
	 */
	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void getDraw_horiz_band() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_draw_horiz_band_get(swigCPtr,
				this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__struct_AVFrame_a_4__int_int_int_int__void(
						cPtr, false);
	}

	/**
	 * The sample rate is written as a raw int; zero and negative values pass through, since
	 * nothing in Java checks them.
	 */
	public void setSample_rate(int value) {
		ADFFMPEGJNI.AVCodecContext_sample_rate_set(swigCPtr, this, value);
	}

	public int getSample_rate() {
		return ADFFMPEGJNI.AVCodecContext_sample_rate_get(swigCPtr, this);
	}

	public void setChannels(int value) {
		ADFFMPEGJNI.AVCodecContext_channels_set(swigCPtr, this, value);
	}

	public int getChannels() {
		return ADFFMPEGJNI.AVCodecContext_channels_get(swigCPtr, this);
	}

	/**
	 * Same order as the pixel format setter: swigValue is taken in Java first, so a null
	 * AVSampleFormat fails with NullPointerException before any native write.
	 */
	public void setSample_fmt(AVSampleFormat value) {
		ADFFMPEGJNI.AVCodecContext_sample_fmt_set(swigCPtr, this, value
				.swigValue());
	}

	public AVSampleFormat getSample_fmt() {
		return AVSampleFormat.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_sample_fmt_get(swigCPtr, this));
	}

	public void setFrame_size(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_size_set(swigCPtr, this, value);
	}

	public int getFrame_size() {
		return ADFFMPEGJNI.AVCodecContext_frame_size_get(swigCPtr, this);
	}

	/**
	 * Counters such as this one get a setter like every other field. This class applies the same
	 * unchecked write everywhere and marks no field as read-only.
	 */
	public void setFrame_number(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_number_set(swigCPtr, this, value);
	}

	public int getFrame_number() {
		return ADFFMPEGJNI.AVCodecContext_frame_number_get(swigCPtr, this);
	}

	public void setDelay(int value) {
		ADFFMPEGJNI.AVCodecContext_delay_set(swigCPtr, this, value);
	}

	public int getDelay() {
		return ADFFMPEGJNI.AVCodecContext_delay_get(swigCPtr, this);
	}

	/**
	 * The Java float goes to native code as is; NaN and infinities are not filtered here.
	 */
	public void setQcompress(float value) {
		ADFFMPEGJNI.AVCodecContext_qcompress_set(swigCPtr, this, value);
	}

	public float getQcompress() {
		return ADFFMPEGJNI.AVCodecContext_qcompress_get(swigCPtr, this);
	}

	public void setQblur(float value) {
		ADFFMPEGJNI.AVCodecContext_qblur_set(swigCPtr, this, value);
	}

	public float getQblur() {
		return ADFFMPEGJNI.AVCodecContext_qblur_get(swigCPtr, this);
	}

	/**
	 * No ordering between qmin and qmax is enforced in Java. Each setter writes only its own
	 * field, so the pair can be set in either order and can even end up inverted.
	 */
	public void setQmin(int value) {
		ADFFMPEGJNI.AVCodecContext_qmin_set(swigCPtr, this, value);
	}

	public int getQmin() {
		return ADFFMPEGJNI.AVCodecContext_qmin_get(swigCPtr, this);
	}

	public void setQmax(int value) {
		ADFFMPEGJNI.AVCodecContext_qmax_set(swigCPtr, this, value);
	}

	public int getQmax() {
		return ADFFMPEGJNI.AVCodecContext_qmax_get(swigCPtr, this);
	}

	public void setMax_qdiff(int value) {
		ADFFMPEGJNI.AVCodecContext_max_qdiff_set(swigCPtr, this, value);
	}

	public int getMax_qdiff() {
		return ADFFMPEGJNI.AVCodecContext_max_qdiff_get(swigCPtr, this);
	}

	public void setMax_b_frames(int value) {
		ADFFMPEGJNI.AVCodecContext_max_b_frames_set(swigCPtr, this, value);
	}

	public int getMax_b_frames() {
		return ADFFMPEGJNI.AVCodecContext_max_b_frames_get(swigCPtr, this);
	}

	public void setB_quant_factor(float value) {
		ADFFMPEGJNI.AVCodecContext_b_quant_factor_set(swigCPtr, this, value);
	}

	public float getB_quant_factor() {
		return ADFFMPEGJNI.AVCodecContext_b_quant_factor_get(swigCPtr, this);
	}

	public void setRc_strategy(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_strategy_set(swigCPtr, this, value);
	}

	public int getRc_strategy() {
		return ADFFMPEGJNI.AVCodecContext_rc_strategy_get(swigCPtr, this);
	}

	public void setB_frame_strategy(int value) {
		ADFFMPEGJNI.AVCodecContext_b_frame_strategy_set(swigCPtr, this, value);
	}

	public int getB_frame_strategy() {
		return ADFFMPEGJNI.AVCodecContext_b_frame_strategy_get(swigCPtr, this);
	}

	/**
	 * Passes AVCodec.getCPtr(value) and then the AVCodec object, in the same address-then-object
	 * order as the other struct-typed setters.
	 */
	public void setCodec(AVCodec value) {
		ADFFMPEGJNI.AVCodecContext_codec_set(swigCPtr, this, AVCodec
				.getCPtr(value), value);
	}

	/**
	 * Each call creates a new non-owning AVCodec wrapper. Two calls return distinct Java objects
	 * for the same address, so == between them is false even when they refer to the same codec.
	 */
	public AVCodec getCodec() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_codec_get(swigCPtr, this);
		return (cPtr == 0) ? null : new AVCodec(cPtr, false);
	}

	/**
	 * The void wrapper is unwrapped to a bare address. The Java side keeps no record of what type
	 * the address points at.
	 */
	public void setPriv_data(SWIGTYPE_p_void value) {
		ADFFMPEGJNI.AVCodecContext_priv_data_set(swigCPtr, this, SWIGTYPE_p_void
				.getCPtr(value));
	}

	/**
	 * Non-null results are wrapped with ownership false, so releasing the returned object is not
	 * meant to free the private data.
	 */
	public SWIGTYPE_p_void getPriv_data() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_priv_data_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	public void setRtp_payload_size(int value) {
		ADFFMPEGJNI.AVCodecContext_rtp_payload_size_set(swigCPtr, this, value);
	}

	public int getRtp_payload_size() {
		return ADFFMPEGJNI.AVCodecContext_rtp_payload_size_get(swigCPtr, this);
	}

	public void setRtp_callback(SWIGTYPE_p_f_p_struct_AVCodecContext_p_void_int_int__void value) {
		ADFFMPEGJNI
				.AVCodecContext_rtp_callback_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_void_int_int__void
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_void_int_int__void getRtp_callback() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_rtp_callback_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_void_int_int__void(
						cPtr, false);
	}

	public void setMv_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_mv_bits_set(swigCPtr, this, value);
	}

	public int getMv_bits() {
		return ADFFMPEGJNI.AVCodecContext_mv_bits_get(swigCPtr, this);
	}

	public void setHeader_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_header_bits_set(swigCPtr, this, value);
	}

	public int getHeader_bits() {
		return ADFFMPEGJNI.AVCodecContext_header_bits_get(swigCPtr, this);
	}

	public void setI_tex_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_i_tex_bits_set(swigCPtr, this, value);
	}

	public int getI_tex_bits() {
		return ADFFMPEGJNI.AVCodecContext_i_tex_bits_get(swigCPtr, this);
	}

	public void setP_tex_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_p_tex_bits_set(swigCPtr, this, value);
	}

	public int getP_tex_bits() {
		return ADFFMPEGJNI.AVCodecContext_p_tex_bits_get(swigCPtr, this);
	}

	public void setI_count(int value) {
		ADFFMPEGJNI.AVCodecContext_i_count_set(swigCPtr, this, value);
	}

	public int getI_count() {
		return ADFFMPEGJNI.AVCodecContext_i_count_get(swigCPtr, this);
	}

	public void setP_count(int value) {
		ADFFMPEGJNI.AVCodecContext_p_count_set(swigCPtr, this, value);
	}

	public int getP_count() {
		return ADFFMPEGJNI.AVCodecContext_p_count_get(swigCPtr, this);
	}

	public void setSkip_count(int value) {
		ADFFMPEGJNI.AVCodecContext_skip_count_set(swigCPtr, this, value);
	}

	public int getSkip_count() {
		return ADFFMPEGJNI.AVCodecContext_skip_count_get(swigCPtr, this);
	}

	public void setMisc_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_misc_bits_set(swigCPtr, this, value);
	}

	public int getMisc_bits() {
		return ADFFMPEGJNI.AVCodecContext_misc_bits_get(swigCPtr, this);
	}

	public void setFrame_bits(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_bits_set(swigCPtr, this, value);
	}

	public int getFrame_bits() {
		return ADFFMPEGJNI.AVCodecContext_frame_bits_get(swigCPtr, this);
	}

	/**
	 * Only the address inside the void wrapper is stored. Whatever Java object produced it is not
	 * kept alive by this field.
	 */
	public void setOpaque(SWIGTYPE_p_void value) {
		ADFFMPEGJNI.AVCodecContext_opaque_set(swigCPtr, this, SWIGTYPE_p_void
				.getCPtr(value));
	}

	public SWIGTYPE_p_void getOpaque() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_opaque_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	/**
	 * String conversion happens inside the native method in both directions. This setter forwards
	 * the Java reference unchanged, null included.
	 */
	public void setCodec_name(String value) {
		ADFFMPEGJNI.AVCodecContext_codec_name_set(swigCPtr, this, value);
	}

	public String getCodec_name() {
		return ADFFMPEGJNI.AVCodecContext_codec_name_get(swigCPtr, this);
	}

	/**
	 * A null AVMediaType throws NullPointerException at swigValue before the native call, so the
	 * stored type stays as it was.
	 */
	public void setCodec_type(AVMediaType value) {
		ADFFMPEGJNI.AVCodecContext_codec_type_set(swigCPtr, this, value
				.swigValue());
	}

	public AVMediaType getCodec_type() {
		return AVMediaType.swigToEnum(ADFFMPEGJNI.AVCodecContext_codec_type_get(
				swigCPtr, this));
	}

	/**
	 * Same conversion as the other enum setters: swigValue is taken in Java and only the int
	 * reaches the native field.
	 */
	public void setCodec_id(CodecID value) {
		ADFFMPEGJNI.AVCodecContext_codec_id_set(swigCPtr, this, value.swigValue());
	}

	public CodecID getCodec_id() {
		return CodecID.swigToEnum(ADFFMPEGJNI.AVCodecContext_codec_id_get(
				swigCPtr, this));
	}

	/**
	 * Takes a Java long, wider than the int most fields here use, and forwards it with no masking
	 * in Java.
	 */
	public void setCodec_tag(long value) {
		ADFFMPEGJNI.AVCodecContext_codec_tag_set(swigCPtr, this, value);
	}

	public long getCodec_tag() {
		return ADFFMPEGJNI.AVCodecContext_codec_tag_get(swigCPtr, this);
	}

	public void setWorkaround_bugs(int value) {
		ADFFMPEGJNI.AVCodecContext_workaround_bugs_set(swigCPtr, this, value);
	}

	public int getWorkaround_bugs() {
		return ADFFMPEGJNI.AVCodecContext_workaround_bugs_get(swigCPtr, this);
	}

	public void setLuma_elim_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_luma_elim_threshold_set(swigCPtr, this, value);
	}

	public int getLuma_elim_threshold() {
		return ADFFMPEGJNI.AVCodecContext_luma_elim_threshold_get(swigCPtr, this);
	}

	public void setChroma_elim_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_chroma_elim_threshold_set(swigCPtr, this,
				value);
	}

	public int getChroma_elim_threshold() {
		return ADFFMPEGJNI.AVCodecContext_chroma_elim_threshold_get(swigCPtr, this);
	}

	public void setStrict_std_compliance(int value) {
		ADFFMPEGJNI.AVCodecContext_strict_std_compliance_set(swigCPtr, this, value);
	}

	public int getStrict_std_compliance() {
		return ADFFMPEGJNI.AVCodecContext_strict_std_compliance_get(swigCPtr, this);
	}

	public void setB_quant_offset(float value) {
		ADFFMPEGJNI.AVCodecContext_b_quant_offset_set(swigCPtr, this, value);
	}

	public float getB_quant_offset() {
		return ADFFMPEGJNI.AVCodecContext_b_quant_offset_get(swigCPtr, this);
	}

	public void setError_recognition(int value) {
		ADFFMPEGJNI.AVCodecContext_error_recognition_set(swigCPtr, this, value);
	}

	public int getError_recognition() {
		return ADFFMPEGJNI.AVCodecContext_error_recognition_get(swigCPtr, this);
	}

	/**
	 * Stores the function address from the wrapper's getCPtr. The matching release function is a
	 * separate field with its own setter, so installing one does not install the other.
	 */
	public void setGet_buffer(SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int value) {
		ADFFMPEGJNI
				.AVCodecContext_get_buffer_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int
								.getCPtr(value));
	}

	/**
	 * A zero address, meaning no function is stored, returns null. Otherwise the wrapper holds the
	 * address with ownership false.
	 */
	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int getGet_buffer() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_get_buffer_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int(
						cPtr, false);
	}

	/**
	 * Written independently of the get_buffer field; this class does not pair the two, so each
	 * must be set on its own.
	 */
	public void setRelease_buffer(SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__void value) {
		ADFFMPEGJNI
				.AVCodecContext_release_buffer_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__void
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__void getRelease_buffer() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_release_buffer_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__void(
						cPtr, false);
	}

	public void setHas_b_frames(int value) {
		ADFFMPEGJNI.AVCodecContext_has_b_frames_set(swigCPtr, this, value);
	}

	public int getHas_b_frames() {
		return ADFFMPEGJNI.AVCodecContext_has_b_frames_get(swigCPtr, this);
	}

	public void setBlock_align(int value) {
		ADFFMPEGJNI.AVCodecContext_block_align_set(swigCPtr, this, value);
	}

	public int getBlock_align() {
		return ADFFMPEGJNI.AVCodecContext_block_align_get(swigCPtr, this);
	}

	public void setParse_only(int value) {
		ADFFMPEGJNI.AVCodecContext_parse_only_set(swigCPtr, this, value);
	}

	public int getParse_only() {
		return ADFFMPEGJNI.AVCodecContext_parse_only_get(swigCPtr, this);
	}

	public void setMpeg_quant(int value) {
		ADFFMPEGJNI.AVCodecContext_mpeg_quant_set(swigCPtr, this, value);
	}

	public int getMpeg_quant() {
		return ADFFMPEGJNI.AVCodecContext_mpeg_quant_get(swigCPtr, this);
	}

	/**
	 * The Java string is converted inside the native method. Reading it back through getStats_out
	 * goes through a second conversion, so the two calls return different Java objects.
	 */
	public void setStats_out(String value) {
		ADFFMPEGJNI.AVCodecContext_stats_out_set(swigCPtr, this, value);
	}

	public String getStats_out() {
		return ADFFMPEGJNI.AVCodecContext_stats_out_get(swigCPtr, this);
	}

	/**
	 * Uses the same forwarding as the output statistics string, but writes a distinct field;
	 * setting one never changes the other.
	 */
	public void setStats_in(String value) {
		ADFFMPEGJNI.AVCodecContext_stats_in_set(swigCPtr, this, value);
	}

	public String getStats_in() {
		return ADFFMPEGJNI.AVCodecContext_stats_in_get(swigCPtr, this);
	}

	public void setRc_qsquish(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_qsquish_set(swigCPtr, this, value);
	}

	public float getRc_qsquish() {
		return ADFFMPEGJNI.AVCodecContext_rc_qsquish_get(swigCPtr, this);
	}

	public void setRc_qmod_amp(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_qmod_amp_set(swigCPtr, this, value);
	}

	public float getRc_qmod_amp() {
		return ADFFMPEGJNI.AVCodecContext_rc_qmod_amp_get(swigCPtr, this);
	}

	public void setRc_qmod_freq(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_qmod_freq_set(swigCPtr, this, value);
	}

	public int getRc_qmod_freq() {
		return ADFFMPEGJNI.AVCodecContext_rc_qmod_freq_get(swigCPtr, this);
	}

	/**
	 * The override pointer and its count are separate fields with separate setters. Setting the
	 * pointer does not update the count, so setRc_override_count has to be called to match.
	 */
	public void setRc_override(SWIGTYPE_p_RcOverride value) {
		ADFFMPEGJNI.AVCodecContext_rc_override_set(swigCPtr, this,
				SWIGTYPE_p_RcOverride.getCPtr(value));
	}

	public SWIGTYPE_p_RcOverride getRc_override() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_rc_override_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_RcOverride(cPtr, false);
	}

	/**
	 * The count goes in as an unchecked int. Nothing in Java ties it to the array held by the
	 * override pointer.
	 */
	public void setRc_override_count(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_override_count_set(swigCPtr, this, value);
	}

	public int getRc_override_count() {
		return ADFFMPEGJNI.AVCodecContext_rc_override_count_get(swigCPtr, this);
	}

	public void setRc_eq(String value) {
		ADFFMPEGJNI.AVCodecContext_rc_eq_set(swigCPtr, this, value);
	}

	public String getRc_eq() {
		return ADFFMPEGJNI.AVCodecContext_rc_eq_get(swigCPtr, this);
	}

	/**
	 * The maximum and minimum rates are independent writes with no ordering check in Java, as with
	 * qmin and qmax.
	 */
	public void setRc_max_rate(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_max_rate_set(swigCPtr, this, value);
	}

	public int getRc_max_rate() {
		return ADFFMPEGJNI.AVCodecContext_rc_max_rate_get(swigCPtr, this);
	}

	public void setRc_min_rate(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_min_rate_set(swigCPtr, this, value);
	}

	public int getRc_min_rate() {
		return ADFFMPEGJNI.AVCodecContext_rc_min_rate_get(swigCPtr, this);
	}

	public void setRc_buffer_size(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_buffer_size_set(swigCPtr, this, value);
	}

	public int getRc_buffer_size() {
		return ADFFMPEGJNI.AVCodecContext_rc_buffer_size_get(swigCPtr, this);
	}

	public void setRc_buffer_aggressivity(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_buffer_aggressivity_set(swigCPtr, this,
				value);
	}

	public float getRc_buffer_aggressivity() {
		return ADFFMPEGJNI.AVCodecContext_rc_buffer_aggressivity_get(swigCPtr, this);
	}

	public void setI_quant_factor(float value) {
		ADFFMPEGJNI.AVCodecContext_i_quant_factor_set(swigCPtr, this, value);
	}

	public float getI_quant_factor() {
		return ADFFMPEGJNI.AVCodecContext_i_quant_factor_get(swigCPtr, this);
	}

	public void setI_quant_offset(float value) {
		ADFFMPEGJNI.AVCodecContext_i_quant_offset_set(swigCPtr, this, value);
	}

	public float getI_quant_offset() {
		return ADFFMPEGJNI.AVCodecContext_i_quant_offset_get(swigCPtr, this);
	}

	public void setRc_initial_cplx(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_initial_cplx_set(swigCPtr, this, value);
	}

	public float getRc_initial_cplx() {
		return ADFFMPEGJNI.AVCodecContext_rc_initial_cplx_get(swigCPtr, this);
	}

	public void setDct_algo(int value) {
		ADFFMPEGJNI.AVCodecContext_dct_algo_set(swigCPtr, this, value);
	}

	public int getDct_algo() {
		return ADFFMPEGJNI.AVCodecContext_dct_algo_get(swigCPtr, this);
	}

	public void setLumi_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_lumi_masking_set(swigCPtr, this, value);
	}

	public float getLumi_masking() {
		return ADFFMPEGJNI.AVCodecContext_lumi_masking_get(swigCPtr, this);
	}

	public void setTemporal_cplx_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_temporal_cplx_masking_set(swigCPtr, this, value);
	}

	public float getTemporal_cplx_masking() {
		return ADFFMPEGJNI.AVCodecContext_temporal_cplx_masking_get(swigCPtr, this);
	}

	public void setSpatial_cplx_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_spatial_cplx_masking_set(swigCPtr, this, value);
	}

	public float getSpatial_cplx_masking() {
		return ADFFMPEGJNI.AVCodecContext_spatial_cplx_masking_get(swigCPtr, this);
	}

	public void setP_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_p_masking_set(swigCPtr, this, value);
	}

	public float getP_masking() {
		return ADFFMPEGJNI.AVCodecContext_p_masking_get(swigCPtr, this);
	}

	public void setDark_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_dark_masking_set(swigCPtr, this, value);
	}

	public float getDark_masking() {
		return ADFFMPEGJNI.AVCodecContext_dark_masking_get(swigCPtr, this);
	}

	public void setIdct_algo(int value) {
		ADFFMPEGJNI.AVCodecContext_idct_algo_set(swigCPtr, this, value);
	}

	public int getIdct_algo() {
		return ADFFMPEGJNI.AVCodecContext_idct_algo_get(swigCPtr, this);
	}

	/**
	 * The slice count and the slice offset pointer are set separately. Neither setter reads or
	 * adjusts the other field.
	 */
	public void setSlice_count(int value) {
		ADFFMPEGJNI.AVCodecContext_slice_count_set(swigCPtr, this, value);
	}

	public int getSlice_count() {
		return ADFFMPEGJNI.AVCodecContext_slice_count_get(swigCPtr, this);
	}

	/**
	 * Only the address of the int data is stored; its length is not known on the Java side and is
	 * not checked against getSlice_count.
	 */
	public void setSlice_offset(SWIGTYPE_p_int value) {
		ADFFMPEGJNI.AVCodecContext_slice_offset_set(swigCPtr, this,
				SWIGTYPE_p_int.getCPtr(value));
	}

	public SWIGTYPE_p_int getSlice_offset() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_slice_offset_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
	}

	public void setError_concealment(int value) {
		ADFFMPEGJNI.AVCodecContext_error_concealment_set(swigCPtr, this, value);
	}

	public int getError_concealment() {
		return ADFFMPEGJNI.AVCodecContext_error_concealment_get(swigCPtr, this);
	}

	/**
	 * Forwarded as a Java long with no masking in Java, the same as the codec tag.
	 */
	public void setDsp_mask(long value) {
		ADFFMPEGJNI.AVCodecContext_dsp_mask_set(swigCPtr, this, value);
	}

	public long getDsp_mask() {
		return ADFFMPEGJNI.AVCodecContext_dsp_mask_get(swigCPtr, this);
	}

	public void setBits_per_coded_sample(int value) {
		ADFFMPEGJNI.AVCodecContext_bits_per_coded_sample_set(swigCPtr, this,
				value);
	}

	public int getBits_per_coded_sample() {
		return ADFFMPEGJNI.AVCodecContext_bits_per_coded_sample_get(swigCPtr, this);
	}

	public void setPrediction_method(int value) {
		ADFFMPEGJNI.AVCodecContext_prediction_method_set(swigCPtr, this, value);
	}

	public int getPrediction_method() {
		return ADFFMPEGJNI.AVCodecContext_prediction_method_get(swigCPtr, this);
	}

	/**
	 * Same address-then-object order as setTime_base, using AVRational.getCPtr for the address.
	 */
	public void setSample_aspect_ratio(AVRational value) {
		ADFFMPEGJNI.AVCodecContext_sample_aspect_ratio_set(swigCPtr, this,
				AVRational.getCPtr(value), value);
	}

	public AVRational getSample_aspect_ratio() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_sample_aspect_ratio_get(swigCPtr,
				this);
		return (cPtr == 0) ? null : new AVRational(cPtr, false);
	}

	/**
	 * Passes AVFrame.getCPtr(value) followed by the AVFrame object, matching the other
	 * struct-typed setters in this class.
	 */
	public void setCoded_frame(AVFrame value) {
		ADFFMPEGJNI.AVCodecContext_coded_frame_set(swigCPtr, this, AVFrame
				.getCPtr(value), value);
	}

	/**
	 * Returns a new non-owning AVFrame wrapper on each call, or null for a zero address. Repeated
	 * calls never share a Java object.
	 */
	public AVFrame getCoded_frame() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_coded_frame_get(swigCPtr, this);
		return (cPtr == 0) ? null : new AVFrame(cPtr, false);
	}

	public void setDebug(int value) {
		ADFFMPEGJNI.AVCodecContext_debug_set(swigCPtr, this, value);
	}

	public int getDebug() {
		return ADFFMPEGJNI.AVCodecContext_debug_get(swigCPtr, this);
	}

	public void setDebug_mv(int value) {
		ADFFMPEGJNI.AVCodecContext_debug_mv_set(swigCPtr, this, value);
	}

	public int getDebug_mv() {
		return ADFFMPEGJNI.AVCodecContext_debug_mv_get(swigCPtr, this);
	}

	/**
	 * Only the address inside the uint64 wrapper is stored; the Java side does not know how many
	 * values lie behind it.
	 */
	public void setError(SWIGTYPE_p_uint64_t value) {
		ADFFMPEGJNI.AVCodecContext_error_set(swigCPtr, this, SWIGTYPE_p_uint64_t
				.getCPtr(value));
	}

	public SWIGTYPE_p_uint64_t getError() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_error_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_uint64_t(cPtr, false);
	}

	public void setMe_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_me_cmp_set(swigCPtr, this, value);
	}

	public int getMe_cmp() {
		return ADFFMPEGJNI.AVCodecContext_me_cmp_get(swigCPtr, this);
	}

	public void setMe_sub_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_me_sub_cmp_set(swigCPtr, this, value);
	}

	public int getMe_sub_cmp() {
		return ADFFMPEGJNI.AVCodecContext_me_sub_cmp_get(swigCPtr, this);
	}

	public void setMb_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_mb_cmp_set(swigCPtr, this, value);
	}

	public int getMb_cmp() {
		return ADFFMPEGJNI.AVCodecContext_mb_cmp_get(swigCPtr, this);
	}

	public void setIldct_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_ildct_cmp_set(swigCPtr, this, value);
	}

	public int getIldct_cmp() {
		return ADFFMPEGJNI.AVCodecContext_ildct_cmp_get(swigCPtr, this);
	}

	public void setDia_size(int value) {
		ADFFMPEGJNI.AVCodecContext_dia_size_set(swigCPtr, this, value);
	}

	public int getDia_size() {
		return ADFFMPEGJNI.AVCodecContext_dia_size_get(swigCPtr, this);
	}

	public void setLast_predictor_count(int value) {
		ADFFMPEGJNI.AVCodecContext_last_predictor_count_set(swigCPtr, this, value);
	}

	public int getLast_predictor_count() {
		return ADFFMPEGJNI.AVCodecContext_last_predictor_count_get(swigCPtr, this);
	}

	public void setPre_me(int value) {
		ADFFMPEGJNI.AVCodecContext_pre_me_set(swigCPtr, this, value);
	}

	public int getPre_me() {
		return ADFFMPEGJNI.AVCodecContext_pre_me_get(swigCPtr, this);
	}

	public void setMe_pre_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_me_pre_cmp_set(swigCPtr, this, value);
	}

	public int getMe_pre_cmp() {
		return ADFFMPEGJNI.AVCodecContext_me_pre_cmp_get(swigCPtr, this);
	}

	public void setPre_dia_size(int value) {
		ADFFMPEGJNI.AVCodecContext_pre_dia_size_set(swigCPtr, this, value);
	}

	public int getPre_dia_size() {
		return ADFFMPEGJNI.AVCodecContext_pre_dia_size_get(swigCPtr, this);
	}

	public void setMe_subpel_quality(int value) {
		ADFFMPEGJNI.AVCodecContext_me_subpel_quality_set(swigCPtr, this, value);
	}

	public int getMe_subpel_quality() {
		return ADFFMPEGJNI.AVCodecContext_me_subpel_quality_get(swigCPtr, this);
	}

	/**
	 * The function address is unwrapped by the wrapper's getCPtr. As with the other function
	 * fields, no Java method can be installed here, only a native address held by such a wrapper.
	 */
	public void setGet_format(SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat value) {
		ADFFMPEGJNI
				.AVCodecContext_get_format_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat getGet_format() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_get_format_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_q_const__enum_PixelFormat__PixelFormat(
						cPtr, false);
	}

	public void setDtg_active_format(int value) {
		ADFFMPEGJNI.AVCodecContext_dtg_active_format_set(swigCPtr, this, value);
	}

	public int getDtg_active_format() {
		return ADFFMPEGJNI.AVCodecContext_dtg_active_format_get(swigCPtr, this);
	}

	public void setMe_range(int value) {
		ADFFMPEGJNI.AVCodecContext_me_range_set(swigCPtr, this, value);
	}

	public int getMe_range() {
		return ADFFMPEGJNI.AVCodecContext_me_range_get(swigCPtr, this);
	}

	public void setIntra_quant_bias(int value) {
		ADFFMPEGJNI.AVCodecContext_intra_quant_bias_set(swigCPtr, this, value);
	}

	public int getIntra_quant_bias() {
		return ADFFMPEGJNI.AVCodecContext_intra_quant_bias_get(swigCPtr, this);
	}

	public void setInter_quant_bias(int value) {
		ADFFMPEGJNI.AVCodecContext_inter_quant_bias_set(swigCPtr, this, value);
	}

	public int getInter_quant_bias() {
		return ADFFMPEGJNI.AVCodecContext_inter_quant_bias_get(swigCPtr, this);
	}

	public void setColor_table_id(int value) {
		ADFFMPEGJNI.AVCodecContext_color_table_id_set(swigCPtr, this, value);
	}

	public int getColor_table_id() {
		return ADFFMPEGJNI.AVCodecContext_color_table_id_get(swigCPtr, this);
	}

	/**
	 * The buffer count and the buffer pointer are separate fields. Changing one through these
	 * setters leaves the other untouched.
	 */
	public void setInternal_buffer_count(int value) {
		ADFFMPEGJNI.AVCodecContext_internal_buffer_count_set(swigCPtr, this, value);
	}

	public int getInternal_buffer_count() {
		return ADFFMPEGJNI.AVCodecContext_internal_buffer_count_get(swigCPtr, this);
	}

	public void setInternal_buffer(SWIGTYPE_p_void value) {
		ADFFMPEGJNI.AVCodecContext_internal_buffer_set(swigCPtr, this,
				SWIGTYPE_p_void.getCPtr(value));
	}

	public SWIGTYPE_p_void getInternal_buffer() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_internal_buffer_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	public void setGlobal_quality(int value) {
		ADFFMPEGJNI.AVCodecContext_global_quality_set(swigCPtr, this, value);
	}

	public int getGlobal_quality() {
		return ADFFMPEGJNI.AVCodecContext_global_quality_get(swigCPtr, this);
	}

	public void setCoder_type(int value) {
		ADFFMPEGJNI.AVCodecContext_coder_type_set(swigCPtr, this, value);
	}

	public int getCoder_type() {
		return ADFFMPEGJNI.AVCodecContext_coder_type_get(swigCPtr, this);
	}

	public void setContext_model(int value) {
		ADFFMPEGJNI.AVCodecContext_context_model_set(swigCPtr, this, value);
	}

	public int getContext_model() {
		return ADFFMPEGJNI.AVCodecContext_context_model_get(swigCPtr, this);
	}

	public void setSlice_flags(int value) {
		ADFFMPEGJNI.AVCodecContext_slice_flags_set(swigCPtr, this, value);
	}

	public int getSlice_flags() {
		return ADFFMPEGJNI.AVCodecContext_slice_flags_get(swigCPtr, this);
	}

	public void setXvmc_acceleration(int value) {
		ADFFMPEGJNI.AVCodecContext_xvmc_acceleration_set(swigCPtr, this, value);
	}

	public int getXvmc_acceleration() {
		return ADFFMPEGJNI.AVCodecContext_xvmc_acceleration_get(swigCPtr, this);
	}

	public void setMb_decision(int value) {
		ADFFMPEGJNI.AVCodecContext_mb_decision_set(swigCPtr, this, value);
	}

	public int getMb_decision() {
		return ADFFMPEGJNI.AVCodecContext_mb_decision_get(swigCPtr, this);
	}

	/**
	 * The matrix is passed as a bare address. Its element count is not carried in the wrapper and
	 * is not checked here.
	 */
	public void setIntra_matrix(SWIGTYPE_p_uint16_t value) {
		ADFFMPEGJNI.AVCodecContext_intra_matrix_set(swigCPtr, this,
				SWIGTYPE_p_uint16_t.getCPtr(value));
	}

	public SWIGTYPE_p_uint16_t getIntra_matrix() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_intra_matrix_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_uint16_t(cPtr, false);
	}

	/**
	 * Separate from the intra matrix field; the two may point at the same or different memory,
	 * since nothing in Java relates them.
	 */
	public void setInter_matrix(SWIGTYPE_p_uint16_t value) {
		ADFFMPEGJNI.AVCodecContext_inter_matrix_set(swigCPtr, this,
				SWIGTYPE_p_uint16_t.getCPtr(value));
	}

	public SWIGTYPE_p_uint16_t getInter_matrix() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_inter_matrix_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_uint16_t(cPtr, false);
	}

	public void setStream_codec_tag(long value) {
		ADFFMPEGJNI.AVCodecContext_stream_codec_tag_set(swigCPtr, this, value);
	}

	public long getStream_codec_tag() {
		return ADFFMPEGJNI.AVCodecContext_stream_codec_tag_get(swigCPtr, this);
	}

	public void setScenechange_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_scenechange_threshold_set(swigCPtr, this,
				value);
	}

	public int getScenechange_threshold() {
		return ADFFMPEGJNI.AVCodecContext_scenechange_threshold_get(swigCPtr, this);
	}

	/**
	 * lmin and lmax are written independently, with no check in Java that one stays below the
	 * other.
	 */
	public void setLmin(int value) {
		ADFFMPEGJNI.AVCodecContext_lmin_set(swigCPtr, this, value);
	}

	public int getLmin() {
		return ADFFMPEGJNI.AVCodecContext_lmin_get(swigCPtr, this);
	}

	public void setLmax(int value) {
		ADFFMPEGJNI.AVCodecContext_lmax_set(swigCPtr, this, value);
	}

	public int getLmax() {
		return ADFFMPEGJNI.AVCodecContext_lmax_get(swigCPtr, this);
	}

	public void setNoise_reduction(int value) {
		ADFFMPEGJNI.AVCodecContext_noise_reduction_set(swigCPtr, this, value);
	}

	public int getNoise_reduction() {
		return ADFFMPEGJNI.AVCodecContext_noise_reduction_get(swigCPtr, this);
	}

	/**
	 * Shares its wrapper type with get_buffer, so a wrapper from getGet_buffer can be passed here
	 * as is.
	 */
	public void setReget_buffer(SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int value) {
		ADFFMPEGJNI
				.AVCodecContext_reget_buffer_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int getReget_buffer() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_reget_buffer_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_struct_AVFrame__int(
						cPtr, false);
	}

	public void setRc_initial_buffer_occupancy(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_initial_buffer_occupancy_set(swigCPtr, this,
				value);
	}

	public int getRc_initial_buffer_occupancy() {
		return ADFFMPEGJNI.AVCodecContext_rc_initial_buffer_occupancy_get(
				swigCPtr, this);
	}

	public void setInter_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_inter_threshold_set(swigCPtr, this, value);
	}

	public int getInter_threshold() {
		return ADFFMPEGJNI.AVCodecContext_inter_threshold_get(swigCPtr, this);
	}

	public void setFlags2(int value) {
		ADFFMPEGJNI.AVCodecContext_flags2_set(swigCPtr, this, value);
	}

	public int getFlags2() {
		return ADFFMPEGJNI.AVCodecContext_flags2_get(swigCPtr, this);
	}

	public void setError_rate(int value) {
		ADFFMPEGJNI.AVCodecContext_error_rate_set(swigCPtr, this, value);
	}

	public int getError_rate() {
		return ADFFMPEGJNI.AVCodecContext_error_rate_get(swigCPtr, this);
	}

	public void setQuantizer_noise_shaping(int value) {
		ADFFMPEGJNI
				.AVCodecContext_quantizer_noise_shaping_set(swigCPtr, this, value);
	}

	public int getQuantizer_noise_shaping() {
		return ADFFMPEGJNI
				.AVCodecContext_quantizer_noise_shaping_get(swigCPtr, this);
	}

	/**
	 * The thread count is forwarded as an unchecked int; zero and negative values reach the native
	 * field unchanged.
	 */
	public void setThread_count(int value) {
		ADFFMPEGJNI.AVCodecContext_thread_count_set(swigCPtr, this, value);
	}

	public int getThread_count() {
		return ADFFMPEGJNI.AVCodecContext_thread_count_get(swigCPtr, this);
	}

	/**
	 * Stores a native function address only. The wrapper type name describes the C signature, and
	 * this class does no check that the address matches it.
	 */
	public void setExecute(SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void__int_p_void_p_int_int_int__int value) {
		ADFFMPEGJNI
				.AVCodecContext_execute_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void__int_p_void_p_int_int_int__int
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void__int_p_void_p_int_int_int__int getExecute() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_execute_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void__int_p_void_p_int_int_int__int(
						cPtr, false);
	}

	/**
	 * The thread opaque pointer is unwrapped to an address like the other void fields, so the Java
	 * wrapper passed in is not retained.
	 */
	public void setThread_opaque(SWIGTYPE_p_void value) {
		ADFFMPEGJNI.AVCodecContext_thread_opaque_set(swigCPtr, this,
				SWIGTYPE_p_void.getCPtr(value));
	}

	public SWIGTYPE_p_void getThread_opaque() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_thread_opaque_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	public void setMe_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_me_threshold_set(swigCPtr, this, value);
	}

	public int getMe_threshold() {
		return ADFFMPEGJNI.AVCodecContext_me_threshold_get(swigCPtr, this);
	}

	public void setMb_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_mb_threshold_set(swigCPtr, this, value);
	}

	public int getMb_threshold() {
		return ADFFMPEGJNI.AVCodecContext_mb_threshold_get(swigCPtr, this);
	}

	public void setIntra_dc_precision(int value) {
		ADFFMPEGJNI.AVCodecContext_intra_dc_precision_set(swigCPtr, this, value);
	}

	public int getIntra_dc_precision() {
		return ADFFMPEGJNI.AVCodecContext_intra_dc_precision_get(swigCPtr, this);
	}

	public void setNsse_weight(int value) {
		ADFFMPEGJNI.AVCodecContext_nsse_weight_set(swigCPtr, this, value);
	}

	public int getNsse_weight() {
		return ADFFMPEGJNI.AVCodecContext_nsse_weight_get(swigCPtr, this);
	}

	/**
	 * Top and bottom skip values are separate fields with separate setters, so no check ties them
	 * to the height.
	 */
	public void setSkip_top(int value) {
		ADFFMPEGJNI.AVCodecContext_skip_top_set(swigCPtr, this, value);
	}

	public int getSkip_top() {
		return ADFFMPEGJNI.AVCodecContext_skip_top_get(swigCPtr, this);
	}

	public void setSkip_bottom(int value) {
		ADFFMPEGJNI.AVCodecContext_skip_bottom_set(swigCPtr, this, value);
	}

	public int getSkip_bottom() {
		return ADFFMPEGJNI.AVCodecContext_skip_bottom_get(swigCPtr, this);
	}

	public void setProfile(int value) {
		ADFFMPEGJNI.AVCodecContext_profile_set(swigCPtr, this, value);
	}

	public int getProfile() {
		return ADFFMPEGJNI.AVCodecContext_profile_get(swigCPtr, this);
	}

	public void setLevel(int value) {
		ADFFMPEGJNI.AVCodecContext_level_set(swigCPtr, this, value);
	}

	public int getLevel() {
		return ADFFMPEGJNI.AVCodecContext_level_get(swigCPtr, this);
	}

	public void setLowres(int value) {
		ADFFMPEGJNI.AVCodecContext_lowres_set(swigCPtr, this, value);
	}

	public int getLowres() {
		return ADFFMPEGJNI.AVCodecContext_lowres_get(swigCPtr, this);
	}

	/**
	 * The coded size fields are distinct from width and height. Writing one pair leaves the other
	 * unchanged on the Java side.
	 */
	public void setCoded_width(int value) {
		ADFFMPEGJNI.AVCodecContext_coded_width_set(swigCPtr, this, value);
	}

	public int getCoded_width() {
		return ADFFMPEGJNI.AVCodecContext_coded_width_get(swigCPtr, this);
	}

	public void setCoded_height(int value) {
		ADFFMPEGJNI.AVCodecContext_coded_height_set(swigCPtr, this, value);
	}

	public int getCoded_height() {
		return ADFFMPEGJNI.AVCodecContext_coded_height_get(swigCPtr, this);
	}

	public void setFrame_skip_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_skip_threshold_set(swigCPtr, this, value);
	}

	public int getFrame_skip_threshold() {
		return ADFFMPEGJNI.AVCodecContext_frame_skip_threshold_get(swigCPtr, this);
	}

	public void setFrame_skip_factor(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_skip_factor_set(swigCPtr, this, value);
	}

	public int getFrame_skip_factor() {
		return ADFFMPEGJNI.AVCodecContext_frame_skip_factor_get(swigCPtr, this);
	}

	public void setFrame_skip_exp(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_skip_exp_set(swigCPtr, this, value);
	}

	public int getFrame_skip_exp() {
		return ADFFMPEGJNI.AVCodecContext_frame_skip_exp_get(swigCPtr, this);
	}

	public void setFrame_skip_cmp(int value) {
		ADFFMPEGJNI.AVCodecContext_frame_skip_cmp_set(swigCPtr, this, value);
	}

	public int getFrame_skip_cmp() {
		return ADFFMPEGJNI.AVCodecContext_frame_skip_cmp_get(swigCPtr, this);
	}

	public void setBorder_masking(float value) {
		ADFFMPEGJNI.AVCodecContext_border_masking_set(swigCPtr, this, value);
	}

	public float getBorder_masking() {
		return ADFFMPEGJNI.AVCodecContext_border_masking_get(swigCPtr, this);
	}

	/**
	 * The macroblock bounds are independent writes, like lmin and lmax, with no ordering check.
	 */
	public void setMb_lmin(int value) {
		ADFFMPEGJNI.AVCodecContext_mb_lmin_set(swigCPtr, this, value);
	}

	public int getMb_lmin() {
		return ADFFMPEGJNI.AVCodecContext_mb_lmin_get(swigCPtr, this);
	}

	public void setMb_lmax(int value) {
		ADFFMPEGJNI.AVCodecContext_mb_lmax_set(swigCPtr, this, value);
	}

	public int getMb_lmax() {
		return ADFFMPEGJNI.AVCodecContext_mb_lmax_get(swigCPtr, this);
	}

	public void setMe_penalty_compensation(int value) {
		ADFFMPEGJNI.AVCodecContext_me_penalty_compensation_set(swigCPtr, this,
				value);
	}

	public int getMe_penalty_compensation() {
		return ADFFMPEGJNI.AVCodecContext_me_penalty_compensation_get(swigCPtr, this);
	}

	/**
	 * Each of the three AVDiscard setters writes its own field. A null constant throws
	 * NullPointerException at swigValue before anything is written.
	 */
	public void setSkip_loop_filter(AVDiscard value) {
		ADFFMPEGJNI.AVCodecContext_skip_loop_filter_set(swigCPtr, this, value
				.swigValue());
	}

	/**
	 * Converted back with AVDiscard.swigToEnum. The same conversion serves all three discard
	 * fields, so they share one set of constants.
	 */
	public AVDiscard getSkip_loop_filter() {
		return AVDiscard.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_skip_loop_filter_get(swigCPtr, this));
	}

	public void setSkip_idct(AVDiscard value) {
		ADFFMPEGJNI.AVCodecContext_skip_idct_set(swigCPtr, this, value
				.swigValue());
	}

	public AVDiscard getSkip_idct() {
		return AVDiscard.swigToEnum(ADFFMPEGJNI.AVCodecContext_skip_idct_get(
				swigCPtr, this));
	}

	public void setSkip_frame(AVDiscard value) {
		ADFFMPEGJNI.AVCodecContext_skip_frame_set(swigCPtr, this, value
				.swigValue());
	}

	public AVDiscard getSkip_frame() {
		return AVDiscard.swigToEnum(ADFFMPEGJNI.AVCodecContext_skip_frame_get(
				swigCPtr, this));
	}

	public void setBidir_refine(int value) {
		ADFFMPEGJNI.AVCodecContext_bidir_refine_set(swigCPtr, this, value);
	}

	public int getBidir_refine() {
		return ADFFMPEGJNI.AVCodecContext_bidir_refine_get(swigCPtr, this);
	}

	public void setBrd_scale(int value) {
		ADFFMPEGJNI.AVCodecContext_brd_scale_set(swigCPtr, this, value);
	}

	public int getBrd_scale() {
		return ADFFMPEGJNI.AVCodecContext_brd_scale_get(swigCPtr, this);
	}

	/**
	 * Floats are forwarded unfiltered, so NaN or infinite values reach the native field.
	 */
	public void setCrf(float value) {
		ADFFMPEGJNI.AVCodecContext_crf_set(swigCPtr, this, value);
	}

	public float getCrf() {
		return ADFFMPEGJNI.AVCodecContext_crf_get(swigCPtr, this);
	}

	public void setCqp(int value) {
		ADFFMPEGJNI.AVCodecContext_cqp_set(swigCPtr, this, value);
	}

	public int getCqp() {
		return ADFFMPEGJNI.AVCodecContext_cqp_get(swigCPtr, this);
	}

	public void setKeyint_min(int value) {
		ADFFMPEGJNI.AVCodecContext_keyint_min_set(swigCPtr, this, value);
	}

	public int getKeyint_min() {
		return ADFFMPEGJNI.AVCodecContext_keyint_min_get(swigCPtr, this);
	}

	public void setRefs(int value) {
		ADFFMPEGJNI.AVCodecContext_refs_set(swigCPtr, this, value);
	}

	public int getRefs() {
		return ADFFMPEGJNI.AVCodecContext_refs_get(swigCPtr, this);
	}

	public void setChromaoffset(int value) {
		ADFFMPEGJNI.AVCodecContext_chromaoffset_set(swigCPtr, this, value);
	}

	public int getChromaoffset() {
		return ADFFMPEGJNI.AVCodecContext_chromaoffset_get(swigCPtr, this);
	}

	public void setBframebias(int value) {
		ADFFMPEGJNI.AVCodecContext_bframebias_set(swigCPtr, this, value);
	}

	public int getBframebias() {
		return ADFFMPEGJNI.AVCodecContext_bframebias_get(swigCPtr, this);
	}

	public void setTrellis(int value) {
		ADFFMPEGJNI.AVCodecContext_trellis_set(swigCPtr, this, value);
	}

	public int getTrellis() {
		return ADFFMPEGJNI.AVCodecContext_trellis_get(swigCPtr, this);
	}

	public void setComplexityblur(float value) {
		ADFFMPEGJNI.AVCodecContext_complexityblur_set(swigCPtr, this, value);
	}

	public float getComplexityblur() {
		return ADFFMPEGJNI.AVCodecContext_complexityblur_get(swigCPtr, this);
	}

	public void setDeblockalpha(int value) {
		ADFFMPEGJNI.AVCodecContext_deblockalpha_set(swigCPtr, this, value);
	}

	public int getDeblockalpha() {
		return ADFFMPEGJNI.AVCodecContext_deblockalpha_get(swigCPtr, this);
	}

	public void setDeblockbeta(int value) {
		ADFFMPEGJNI.AVCodecContext_deblockbeta_set(swigCPtr, this, value);
	}

	public int getDeblockbeta() {
		return ADFFMPEGJNI.AVCodecContext_deblockbeta_get(swigCPtr, this);
	}

	public void setPartitions(int value) {
		ADFFMPEGJNI.AVCodecContext_partitions_set(swigCPtr, this, value);
	}

	public int getPartitions() {
		return ADFFMPEGJNI.AVCodecContext_partitions_get(swigCPtr, this);
	}

	public void setDirectpred(int value) {
		ADFFMPEGJNI.AVCodecContext_directpred_set(swigCPtr, this, value);
	}

	public int getDirectpred() {
		return ADFFMPEGJNI.AVCodecContext_directpred_get(swigCPtr, this);
	}

	public void setCutoff(int value) {
		ADFFMPEGJNI.AVCodecContext_cutoff_set(swigCPtr, this, value);
	}

	public int getCutoff() {
		return ADFFMPEGJNI.AVCodecContext_cutoff_get(swigCPtr, this);
	}

	public void setScenechange_factor(int value) {
		ADFFMPEGJNI.AVCodecContext_scenechange_factor_set(swigCPtr, this, value);
	}

	public int getScenechange_factor() {
		return ADFFMPEGJNI.AVCodecContext_scenechange_factor_get(swigCPtr, this);
	}

	public void setMv0_threshold(int value) {
		ADFFMPEGJNI.AVCodecContext_mv0_threshold_set(swigCPtr, this, value);
	}

	public int getMv0_threshold() {
		return ADFFMPEGJNI.AVCodecContext_mv0_threshold_get(swigCPtr, this);
	}

	public void setB_sensitivity(int value) {
		ADFFMPEGJNI.AVCodecContext_b_sensitivity_set(swigCPtr, this, value);
	}

	public int getB_sensitivity() {
		return ADFFMPEGJNI.AVCodecContext_b_sensitivity_get(swigCPtr, this);
	}

	public void setCompression_level(int value) {
		ADFFMPEGJNI.AVCodecContext_compression_level_set(swigCPtr, this, value);
	}

	public int getCompression_level() {
		return ADFFMPEGJNI.AVCodecContext_compression_level_get(swigCPtr, this);
	}

	/**
	 * The minimum and maximum orders are written by separate calls, with no check between them in
	 * Java.
	 */
	public void setMin_prediction_order(int value) {
		ADFFMPEGJNI.AVCodecContext_min_prediction_order_set(swigCPtr, this, value);
	}

	public int getMin_prediction_order() {
		return ADFFMPEGJNI.AVCodecContext_min_prediction_order_get(swigCPtr, this);
	}

	public void setMax_prediction_order(int value) {
		ADFFMPEGJNI.AVCodecContext_max_prediction_order_set(swigCPtr, this, value);
	}

	public int getMax_prediction_order() {
		return ADFFMPEGJNI
				.AVCodecContext_max_prediction_order_get(swigCPtr, this);
	}

	/**
	 * Takes a Java long and forwards it unchanged. Reading it back with getTimecode_frame_start
	 * returns whatever the native field holds at that time.
	 */
	public void setTimecode_frame_start(long value) {
		ADFFMPEGJNI.AVCodecContext_timecode_frame_start_set(swigCPtr, this, value);
	}

	public long getTimecode_frame_start() {
		return ADFFMPEGJNI
				.AVCodecContext_timecode_frame_start_get(swigCPtr, this);
	}

	public void setDrc_scale(float value) {
		ADFFMPEGJNI.AVCodecContext_drc_scale_set(swigCPtr, this, value);
	}

	public float getDrc_scale() {
		return ADFFMPEGJNI.AVCodecContext_drc_scale_get(swigCPtr, this);
	}

	/**
	 * The long is stored as is. This class keeps no copy, so the value read back reflects any
	 * native update made since the write.
	 */
	public void setReordered_opaque(long value) {
		ADFFMPEGJNI.AVCodecContext_reordered_opaque_set(swigCPtr, this, value);
	}

	public long getReordered_opaque() {
		return ADFFMPEGJNI.AVCodecContext_reordered_opaque_get(swigCPtr, this);
	}

	public void setBits_per_raw_sample(int value) {
		ADFFMPEGJNI.AVCodecContext_bits_per_raw_sample_set(swigCPtr, this, value);
	}

	public int getBits_per_raw_sample() {
		return ADFFMPEGJNI.AVCodecContext_bits_per_raw_sample_get(swigCPtr, this);
	}

	/**
	 * Passed as a Java long with no masking. The requested layout below is a different field and
	 * is not changed by this call.
	 */
	public void setChannel_layout(long value) {
		ADFFMPEGJNI.AVCodecContext_channel_layout_set(swigCPtr, this, value);
	}

	public long getChannel_layout() {
		return ADFFMPEGJNI.AVCodecContext_channel_layout_get(swigCPtr, this);
	}

	public void setRequest_channel_layout(long value) {
		ADFFMPEGJNI.AVCodecContext_request_channel_layout_set(swigCPtr, this,
				value);
	}

	public long getRequest_channel_layout() {
		return ADFFMPEGJNI.AVCodecContext_request_channel_layout_get(swigCPtr, this);
	}

	public void setRc_max_available_vbv_use(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_max_available_vbv_use_set(swigCPtr, this,
				value);
	}

	public float getRc_max_available_vbv_use() {
		return ADFFMPEGJNI.AVCodecContext_rc_max_available_vbv_use_get(swigCPtr,
				this);
	}

	public void setRc_min_vbv_overflow_use(float value) {
		ADFFMPEGJNI.AVCodecContext_rc_min_vbv_overflow_use_set(swigCPtr, this,
				value);
	}

	public float getRc_min_vbv_overflow_use() {
		return ADFFMPEGJNI.AVCodecContext_rc_min_vbv_overflow_use_get(swigCPtr,
				this);
	}

	/**
	 * The acceleration wrapper is unwrapped to its address. The hwaccel context is a separate void
	 * field with its own setter.
	 */
	public void setHwaccel(SWIGTYPE_p_AVHWAccel value) {
		ADFFMPEGJNI.AVCodecContext_hwaccel_set(swigCPtr, this,
				SWIGTYPE_p_AVHWAccel.getCPtr(value));
	}

	public SWIGTYPE_p_AVHWAccel getHwaccel() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_hwaccel_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_AVHWAccel(cPtr, false);
	}

	public void setTicks_per_frame(int value) {
		ADFFMPEGJNI.AVCodecContext_ticks_per_frame_set(swigCPtr, this, value);
	}

	/**
	 * Read fresh from native memory on every call, like every other getter here, so no Java cache
	 * needs refreshing after a native update.
	 */
	public int getTicks_per_frame() {
		return ADFFMPEGJNI.AVCodecContext_ticks_per_frame_get(swigCPtr, this);
	}

	public void setHwaccel_context(SWIGTYPE_p_void value) {
		ADFFMPEGJNI.AVCodecContext_hwaccel_context_set(swigCPtr, this,
				SWIGTYPE_p_void.getCPtr(value));
	}

	public SWIGTYPE_p_void getHwaccel_context() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_hwaccel_context_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
	}

	/**
	 * Each color setter writes one enum field through swigValue. A null argument throws in Java
	 * before the native call is made.
	 */
	public void setColor_primaries(AVColorPrimaries value) {
		ADFFMPEGJNI.AVCodecContext_color_primaries_set(swigCPtr, this, value
				.swigValue());
	}

	public AVColorPrimaries getColor_primaries() {
		return AVColorPrimaries.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_color_primaries_get(swigCPtr, this));
	}

	public void setColor_trc(AVColorTransferCharacteristic value) {
		ADFFMPEGJNI.AVCodecContext_color_trc_set(swigCPtr, this, value
				.swigValue());
	}

	public AVColorTransferCharacteristic getColor_trc() {
		return AVColorTransferCharacteristic.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_color_trc_get(swigCPtr, this));
	}

	public void setColorspace(AVColorSpace value) {
		ADFFMPEGJNI.AVCodecContext_colorspace_set(swigCPtr, this, value
				.swigValue());
	}

	public AVColorSpace getColorspace() {
		return AVColorSpace.swigToEnum(ADFFMPEGJNI.AVCodecContext_colorspace_get(
				swigCPtr, this));
	}

	public void setColor_range(AVColorRange value) {
		ADFFMPEGJNI.AVCodecContext_color_range_set(swigCPtr, this, value
				.swigValue());
	}

	public AVColorRange getColor_range() {
		return AVColorRange.swigToEnum(ADFFMPEGJNI.AVCodecContext_color_range_get(
				swigCPtr, this));
	}

	public void setChroma_sample_location(AVChromaLocation value) {
		ADFFMPEGJNI.AVCodecContext_chroma_sample_location_set(swigCPtr, this, value
				.swigValue());
	}

	public AVChromaLocation getChroma_sample_location() {
		return AVChromaLocation.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_chroma_sample_location_get(swigCPtr, this));
	}

	/**
	 * Uses a different wrapper type from setExecute, so a wrapper returned by getExecute cannot be
	 * passed here without a compile error.
	 */
	public void setExecute2(SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void_int_int__int_p_void_p_int_int__int value) {
		ADFFMPEGJNI
				.AVCodecContext_execute2_set(swigCPtr, this,
						SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void_int_int__int_p_void_p_int_int__int
								.getCPtr(value));
	}

	public SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void_int_int__int_p_void_p_int_int__int getExecute2() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_execute2_get(swigCPtr, this);
		return (cPtr == 0) ? null
				: new SWIGTYPE_p_f_p_struct_AVCodecContext_p_f_p_struct_AVCodecContext_p_void_int_int__int_p_void_p_int_int__int(
						cPtr, false);
	}

	public void setWeighted_p_pred(int value) {
		ADFFMPEGJNI.AVCodecContext_weighted_p_pred_set(swigCPtr, this, value);
	}

	public int getWeighted_p_pred() {
		return ADFFMPEGJNI.AVCodecContext_weighted_p_pred_get(swigCPtr, this);
	}

	public void setAq_mode(int value) {
		ADFFMPEGJNI.AVCodecContext_aq_mode_set(swigCPtr, this, value);
	}

	public int getAq_mode() {
		return ADFFMPEGJNI.AVCodecContext_aq_mode_get(swigCPtr, this);
	}

	public void setAq_strength(float value) {
		ADFFMPEGJNI.AVCodecContext_aq_strength_set(swigCPtr, this, value);
	}

	public float getAq_strength() {
		return ADFFMPEGJNI.AVCodecContext_aq_strength_get(swigCPtr, this);
	}

	public void setPsy_rd(float value) {
		ADFFMPEGJNI.AVCodecContext_psy_rd_set(swigCPtr, this, value);
	}

	public float getPsy_rd() {
		return ADFFMPEGJNI.AVCodecContext_psy_rd_get(swigCPtr, this);
	}

	public void setPsy_trellis(float value) {
		ADFFMPEGJNI.AVCodecContext_psy_trellis_set(swigCPtr, this, value);
	}

	public float getPsy_trellis() {
		return ADFFMPEGJNI.AVCodecContext_psy_trellis_get(swigCPtr, this);
	}

	public void setRc_lookahead(int value) {
		ADFFMPEGJNI.AVCodecContext_rc_lookahead_set(swigCPtr, this, value);
	}

	public int getRc_lookahead() {
		return ADFFMPEGJNI.AVCodecContext_rc_lookahead_get(swigCPtr, this);
	}

	public void setCrf_max(float value) {
		ADFFMPEGJNI.AVCodecContext_crf_max_set(swigCPtr, this, value);
	}

	public float getCrf_max() {
		return ADFFMPEGJNI.AVCodecContext_crf_max_get(swigCPtr, this);
	}

	public void setLog_level_offset(int value) {
		ADFFMPEGJNI.AVCodecContext_log_level_offset_set(swigCPtr, this, value);
	}

	public int getLog_level_offset() {
		return ADFFMPEGJNI.AVCodecContext_log_level_offset_get(swigCPtr, this);
	}

	public void setSlices(int value) {
		ADFFMPEGJNI.AVCodecContext_slices_set(swigCPtr, this, value);
	}

	public int getSlices() {
		return ADFFMPEGJNI.AVCodecContext_slices_get(swigCPtr, this);
	}

	/**
	 * The header bytes are passed as a bare address. Their length lives in the separate size
	 * field, which this setter does not update.
	 */
	public void setSubtitle_header(SWIGTYPE_p_uint8_t value) {
		ADFFMPEGJNI.AVCodecContext_subtitle_header_set(swigCPtr, this,
				SWIGTYPE_p_uint8_t.getCPtr(value));
	}

	public SWIGTYPE_p_uint8_t getSubtitle_header() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_subtitle_header_get(swigCPtr, this);
		return (cPtr == 0) ? null : new SWIGTYPE_p_uint8_t(cPtr, false);
	}

	/**
	 * Must be kept in step with the header pointer by the caller, since setSubtitle_header does
	 * not write it.
	 */
	public void setSubtitle_header_size(int value) {
		ADFFMPEGJNI.AVCodecContext_subtitle_header_size_set(swigCPtr, this, value);
	}

	public int getSubtitle_header_size() {
		return ADFFMPEGJNI.AVCodecContext_subtitle_header_size_get(swigCPtr, this);
	}

	/**
	 * Passes AVPacket.getCPtr(value) and then the packet object, in the same address-then-object
	 * order as the other struct-typed setters.
	 */
	public void setPkt(AVPacket value) {
		ADFFMPEGJNI.AVCodecContext_pkt_set(swigCPtr, this, AVPacket.getCPtr(value),
				value);
	}

	/**
	 * Returns a new non-owning AVPacket wrapper per call, or null for a zero address, so releasing
	 * it is not meant to free packet memory.
	 */
	public AVPacket getPkt() {
		long cPtr = ADFFMPEGJNI.AVCodecContext_pkt_get(swigCPtr, this);
		return (cPtr == 0) ? null : new AVPacket(cPtr, false);
	}

	public void setIs_copy(int value) {
		ADFFMPEGJNI.AVCodecContext_is_copy_set(swigCPtr, this, value);
	}

	public int getIs_copy() {
		return ADFFMPEGJNI.AVCodecContext_is_copy_get(swigCPtr, this);
	}

	/**
	 * The thread type is an unchecked int. The active thread type below is a separate field and is
	 * not derived from this one in Java.
	 */
	public void setThread_type(int value) {
		ADFFMPEGJNI.AVCodecContext_thread_type_set(swigCPtr, this, value);
	}

	public int getThread_type() {
		return ADFFMPEGJNI.AVCodecContext_thread_type_get(swigCPtr, this);
	}

	public void setActive_thread_type(int value) {
		ADFFMPEGJNI.AVCodecContext_active_thread_type_set(swigCPtr, this, value);
	}

	public int getActive_thread_type() {
		return ADFFMPEGJNI.AVCodecContext_active_thread_type_get(swigCPtr, this);
	}

	public void setThread_safe_callbacks(int value) {
		ADFFMPEGJNI.AVCodecContext_thread_safe_callbacks_set(swigCPtr, this, value);
	}

	public int getThread_safe_callbacks() {
		return ADFFMPEGJNI.AVCodecContext_thread_safe_callbacks_get(swigCPtr, this);
	}

	/**
	 * Only the address inside the uint64 wrapper is stored, through the same unwrapping as the
	 * error field.
	 */
	public void setVbv_delay(SWIGTYPE_p_uint64_t value) {
		ADFFMPEGJNI.AVCodecContext_vbv_delay_set(swigCPtr, this, SWIGTYPE_p_uint64_t
				.getCPtr(value));
	}

	public SWIGTYPE_p_uint64_t getVbv_delay() {
		return new SWIGTYPE_p_uint64_t(ADFFMPEGJNI
				.AVCodecContext_vbv_delay_get(swigCPtr, this), true);
	}

	public void setAudio_service_type(AVAudioServiceType value) {
		ADFFMPEGJNI.AVCodecContext_audio_service_type_set(swigCPtr, this, value
				.swigValue());
	}

	public AVAudioServiceType getAudio_service_type() {
		return AVAudioServiceType.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_audio_service_type_get(swigCPtr, this));
	}

	/**
	 * Same enum path as setSample_fmt. The requested and actual sample formats are separate
	 * fields, and writing one leaves the other as it was.
	 */
	public void setRequest_sample_fmt(AVSampleFormat value) {
		ADFFMPEGJNI.AVCodecContext_request_sample_fmt_set(swigCPtr, this, value
				.swigValue());
	}

	public AVSampleFormat getRequest_sample_fmt() {
		return AVSampleFormat.swigToEnum(ADFFMPEGJNI
				.AVCodecContext_request_sample_fmt_get(swigCPtr, this));
	}

	/**
	 * The four correction counters and timestamps are plain long fields written one at a time;
	 * nothing in Java keeps them consistent with each other.
	 */
	public void setPts_correction_num_faulty_pts(long value) {
		ADFFMPEGJNI.AVCodecContext_pts_correction_num_faulty_pts_set(swigCPtr,
				this, value);
	}

	public long getPts_correction_num_faulty_pts() {
		return ADFFMPEGJNI
				.AVCodecContext_pts_correction_num_faulty_pts_get(swigCPtr, this);
	}

	public void setPts_correction_num_faulty_dts(long value) {
		ADFFMPEGJNI.AVCodecContext_pts_correction_num_faulty_dts_set(swigCPtr,
				this, value);
	}

	public long getPts_correction_num_faulty_dts() {
		return ADFFMPEGJNI
				.AVCodecContext_pts_correction_num_faulty_dts_get(swigCPtr, this);
	}

	public void setPts_correction_last_pts(long value) {
		ADFFMPEGJNI.AVCodecContext_pts_correction_last_pts_set(swigCPtr, this,
				value);
	}

	public long getPts_correction_last_pts() {
		return ADFFMPEGJNI
				.AVCodecContext_pts_correction_last_pts_get(swigCPtr, this);
	}

	public void setPts_correction_last_dts(long value) {
		ADFFMPEGJNI.AVCodecContext_pts_correction_last_dts_set(swigCPtr, this,
				value);
	}

	public long getPts_correction_last_dts() {
		return ADFFMPEGJNI
				.AVCodecContext_pts_correction_last_dts_get(swigCPtr, this);
	}

	/**
	 * Allocates a new native struct through new_AVCodecContext and passes true for ownership, so
	 * delete or finalize on this wrapper frees it. Each call creates a separate struct.
	 */
	public AVCodecContext() {
		this(ADFFMPEGJNI.new_AVCodecContext(), true);
	}
}
