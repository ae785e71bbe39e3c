/*
 * Short string codes that tag each stored file with its feature, source and thumbnail variant.
 * Every value in the class is distinct, so a stored code maps back to exactly one constant. Most
 * thumbnail codes add "_T" to their base code, and sized variants add "_TS", "_TM" or "_TL".
 * Prefix matching needs care: "WFP" starts both the WithPop codes and the profile photo codes WFPP
 * and WFPP_TS.
 */
package com.mellevan.withsea.type.file;

/**
 * 파일 종류
 * */
public class FileKindType {

    /* 파일 조합 ( 도메인 : WireFree, P( Photo ) ) */
    public static final String WITHTALK_FILE_TYPE_GALLERY 			= "WFTG_B";
    /**
     * Unlike the other thumbnails, this code is not its base code plus "_T": the base is WFTG_B
     * and this code is WFTC_B_T.
     */
    public static final String WITHTALK_FILE_TYPE_GALLERY_THUMB 	= "WFTC_B_T";
    public static final String WITHTALK_FILE_TYPE_CAMERA 			= "WFTC_A";
    public static final String WITHTALK_FILE_TYPE_CAMERA_THUMB 	    = "WFTC_A_T";
    public static final String WITHTALK_VOICE_TYPE_FILE 	        = "WFVF";
    public static final String WITHTALK_VIDEO_TYPE_FILE 	        = "WFMD";
    public static final String WITHTALK_VIDEO_TYPE_FILE_THUMB 	    = "WFMD_T";
    public static final String WITHPOP_FILE_TYPE_GALLERY 			= "WFPG";
    public static final String WITHPOP_FILE_TYPE_GALLERY_THUMB 	= "WFPG_T";
    /**
     * The small, middle and large sizes add S, M and L after "_T". For example, WFPG becomes
     * WFPG_TS, WFPG_TM and WFPG_TL.
     */
    public static final String WITHPOP_FILE_TYPE_GALLERY_THUMB_SMALL 	= "WFPG_TS";
    public static final String WITHPOP_FILE_TYPE_GALLERY_THUMB_MIDDLE 	= "WFPG_TM";
    public static final String WITHPOP_FILE_TYPE_GALLERY_THUMB_LARGE 	= "WFPG_TL";
    public static final String WITHPOP_FILE_TYPE_CAMERA 			= "WFPC";
    public static final String WITHPOP_FILE_TYPE_CAMERA_THUMB 	    = "WFPC_T";
    public static final String WITHPOP_FILE_TYPE_CAMERA_THUMB_SMALL 	= "WFPC_TS";
    public static final String WITHPOP_FILE_TYPE_CAMERA_THUMB_MIDDLE 	= "WFPC_TM";
    public static final String WITHPOP_FILE_TYPE_CAMERA_THUMB_LARGE 	= "WFPC_TL";
    public static final String WITHPOP_FILE_TYPE_MOVIE 	        = "WFPM";
    public static final String WITHPOP_FILE_TYPE_MOVIE_THUMB 	    = "WFPM_T";

    /* 프로파일 사진 */
    public static final String WITHSEA_PROFILE_PHOTO	            = "WFPP";
    /**
     * Only a small thumbnail is defined for profile photos. It reuses the "_TS" suffix, giving
     * WFPP_TS.
     */
    public static final String WITHSEA_PROFILE_PHOTO_THUMB_SMALL   = "WFPP_TS";

    /* 선내기능 안전장비 파일 */
    public static final String WITHSEA_VESSEL_SAFETY_FILE	        = "WFSF";

    /* 게시판 첨부파일 */
    public static final String WITHSEA_BOARD_FILE	                = "WFBF";



}
