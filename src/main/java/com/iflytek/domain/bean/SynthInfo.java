/*
 * Carries the parameters of one speech synthesis job, together with the file paths, URLs, volumes
 * and timings used while producing and mixing its audio. The copy constructor copies only thirteen
 * parameter fields and leaves paths, outputs, background timing and sample data at their defaults.
 * isSame compares eight of those fields, so two jobs that differ only in names, image URL, engine
 * or paths count as the same.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SynthInfo implements Serializable {

	/**
	 * These format codes are non-final statics shared by every instance; resAudioFormat starts at
	 * the MP3 code 0.
	 */
	public static int AUDIO_FROMAT_WAV = 1;
	public static		 int AUDIO_FROMAT_MP3 = 0;
	
	public static final int RATE_0 = 0; //合成语速
	public static int RATE_500 = 200; //合成语速
	public static int RATE__500 = -200; //合成语速
	public static int RATE_MSC_MIN = 30; //合成语速
	public static int RATE_MSC_MAX = 70; //合成语速
	/**
	 * Each pause marker comes in HALFSECD, SECD and TWOSECD forms across the TEXT_, DD_ and P_
	 * families.
	 */
	public static final String TEXT_HALFSECD = "[0.5秒]";
	public static final String TEXT_SECD = "[1秒]";
	public static final String TEXT_TWOSECD = "[2秒]";
	public static final String DD_HALFSECD = "[dd500]";
	public static final String DD_SECD = "[dd1000]";
	public static final String DD_TWOSECD = "[dd2000]";
	public static final String P_HALFSECD =	 "[p500]";
	public static final String P_SECD = "[p1000]";
	public static final String P_TWOSECD = "[p2000]";
	
	/**
	 * A new instance starts with default_pitch 0, not this value, until default_pitch is assigned.
	 */
	public static final int PITCH_DEFAULT = 50;//合成默认音高
	public String speaker_no;
	public String speaking_text;
	public String bgmusic_no;
	public String speaking_rate;
	public String speaking_volumn;
	public String bgmusic_name;
	public String speaker_name;
	public String speaker_img_url;
	public String mBgMusicUrl;
	public String speaker_mscname;//msc 
	public String engineType;
	public String ttsResPath;
	public String cacheFilePath;
	public String cacheMixPath;
	public String cacheOutPutPath;
	public String outputUrl;
	public String bgMusicOutputUrl;
	public long mBgMHeaderTime;
	public long mBgMEndTime;
	public float mBgMVolume;
	public float mFgMVolume;
	public String mTTSMp3Path;
	public String mTTSPcmPath;
	public String mBgMMp3Path;
	public String mBgMPcmPath;//pcm
	public String defaultWorkName;
	public int mSynthType;
	public String mSampleId;
	public String mSampleName;
	public Label mSpeakerLabel;
	public int mFromType;
	public long mOutPutPathDuration;
	public int speaker_vip;//人音类型
	public int default_pitch;//人音默认音高
	/**
	 * This field is both copied by the copy constructor and compared in isSame, so a different
	 * format makes two otherwise equal jobs differ.
	 */
	public int resAudioFormat = AUDIO_FROMAT_MP3;//合成人声结果音频格式

	@Override
	public String toString() {
		// Lists every field except mOutPutPathDuration.
		return "SynthInfo{" +
				"speaker_no='" + speaker_no + '\'' +
				", speaking_text='" + speaking_text + '\'' +
				", bgmusic_no='" + bgmusic_no + '\'' +
				", speaking_rate='" + speaking_rate + '\'' +
				", speaking_volumn='" + speaking_volumn + '\'' +
				", bgmusic_name='" + bgmusic_name + '\'' +
				", speaker_name='" + speaker_name + '\'' +
				", speaker_img_url='" + speaker_img_url + '\'' +
				", mBgMusicUrl='" + mBgMusicUrl + '\'' +
				", speaker_mscname='" + speaker_mscname + '\'' +
				", engineType='" + engineType + '\'' +
				", ttsResPath='" + ttsResPath + '\'' +
				", cacheFilePath='" + cacheFilePath + '\'' +
				", cacheMixPath='" + cacheMixPath + '\'' +
				", cacheOutPutPath='" + cacheOutPutPath + '\'' +
				", outputUrl='" + outputUrl + '\'' +
				", bgMusicOutputUrl='" + bgMusicOutputUrl + '\'' +
				", mBgMHeaderTime=" + mBgMHeaderTime +
				", mBgMEndTime=" + mBgMEndTime +
				", mBgMVolume=" + mBgMVolume +
				", mFgMVolume=" + mFgMVolume +
				", mTTSMp3Path='" + mTTSMp3Path + '\'' +
				", mTTSPcmPath='" + mTTSPcmPath + '\'' +
				", mBgMMp3Path='" + mBgMMp3Path + '\'' +
				", mBgMPcmPath='" + mBgMPcmPath + '\'' +
				", defaultWorkName='" + defaultWorkName + '\'' +
				", mSynthType=" + mSynthType +
				", mSampleId='" + mSampleId + '\'' +
				", mSampleName='" + mSampleName + '\'' +
				", mSpeakerLabel=" + mSpeakerLabel +
				", mFromType=" + mFromType +
				", speaker_vip=" + speaker_vip +
				", default_pitch=" + default_pitch +
				", resAudioFormat=" + resAudioFormat +
				'}';
	}

	public SynthInfo() {}

	/**
	 * info must be non-null. Right after copying, the copy is isSame with its source, because
	 * every field that isSame reads is copied here.
	 */
	public SynthInfo(SynthInfo info){
		speaker_no = info.speaker_no;
		speaking_text = info.speaking_text;
		bgmusic_no = info.bgmusic_no;
		speaking_rate = info.speaking_rate;
		speaking_volumn = info.speaking_volumn;
		bgmusic_name = info.bgmusic_name;
		speaker_name = info.speaker_name;
		speaker_img_url = info.speaker_img_url;
		speaker_mscname = info.speaker_mscname;
		engineType = info.engineType;
		speaker_vip = info.speaker_vip;
		default_pitch = info.default_pitch;
		resAudioFormat = info.resAudioFormat;
	}


	/**
	 * 合成参数是否与给定信息相同
     */
	 public boolean isSame(SynthInfo info){
		 // Returns false for null. Each string counts as equal when both sides are null or
		 // equals() holds, so null and "" differ; for example, speaking_rate null versus "50"
		 // makes the result false.
		 if (info == null) return false;
		 boolean same = true;
		 same = same && (speaker_no != null && speaker_no.equals(info.speaker_no) || speaker_no == null && info.speaker_no == null);
		 same = same && (speaking_text != null && speaking_text.equals(info.speaking_text) || speaking_text == null && info.speaking_text == null);
		 same = same && (speaking_rate != null && speaking_rate.equals(info.speaking_rate) || speaking_rate == null && info.speaking_rate == null);
		 same = same && (bgmusic_no != null && bgmusic_no.equals(info.bgmusic_no) || bgmusic_no == null && info.bgmusic_no == null);
		 same = same && (speaking_volumn != null && speaking_volumn.equals(info.speaking_volumn) || speaking_volumn == null && info.speaking_volumn == null);
		 // Int fields compare by value. bgmusic_name, speaker_name, engineType and the paths are
		 // never compared.
		 same = same && (speaker_vip == info.speaker_vip);
		 same = same && (default_pitch == info.default_pitch);
		 same = same && (resAudioFormat == info.resAudioFormat);
		 return same;
	 }
}
