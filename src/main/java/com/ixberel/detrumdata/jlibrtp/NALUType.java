package com.ixberel.detrumdata.jlibrtp;

public class NALUType {
    public static final int NALU_TYPE_NON_IDR         = 1;    ///< coded slice of a non-IDR picture
    public static final int NALU_TYPE_PARTITION_A     = 2;    ///< coded slice data partition A
    public static final int NALU_TYPE_PARTITION_B     = 3;    ///< coded slice data partition B
    public static final int NALU_TYPE_PARTITION_C     = 4;    ///< coded slice data partition C
    public static final int NALU_TYPE_IDR             = 5;    ///< coded slice of an IDR picture
    public static final int NALU_TYPE_SEI             = 6;    ///< supplemental enhancement information (SEI)
    public static final int NALU_TYPE_SPS             = 7;    ///< sequence parameter set
    public static final int NALU_TYPE_PPS             = 8;    ///< picture parameter set
    public static final int NALU_TYPE_AUD             = 9;    ///< access unit delimiter
    public static final int NALU_TYPE_END_OF_SEQUENCE = 10;   ///< end of sequence
    public static final int NALU_TYPE_END_OF_STREAM   = 11;   ///< end of stream
    public static final int NALU_TYPE_FILLER          = 12;   ///< filler data
    public static final int NALU_TYPE_SPS_EXT         = 13;   ///< sequence parameter set extension
    public static final int NALU_TYPE_CODED_SLICE_AUX = 19;   ///< coded slice of an auxiliary picture
    public static final int NALU_TYPE_UNSPECIFIED  = 0;

    //      单一NALU单元模式
    //0x1到0x17之间

    //组合封包模式--STAP-A,STAP-B,MTAP16,MTAP24
    public static final int NAL_TYPE_SINGLE_NAL_MAX   = 0x17;   ///< 23，非分包模式的NALU类型最大值
    public static final int NAL_TYPE_STAP_A   = 0x18;   ///< 24，单一时间的组合包
    public static final int NAL_TYPE_STAP_B   = 0x19;   ///< 25，单一时间的组合包
    public static final int NAL_TYPE_MAP16    = 0x1A;   ///< 26，多个时间的组合包
    public static final int NAL_TYPE_MAP24    = 0x1B;   ///< 27，多个时间的组合包

    //分片封包模式--FU-A,FU-B
    public static final int NAL_TYPE_FU_A     = 0x1C;   ///< 28，分片封包
    public static final int NAL_TYPE_FU_B     = 0x1D;   ///< 29，分片封包

    public static final int NALU_TYPE = 31;
}
