package com.ixberel.detrumdata.newd;

//0x01 RC1
//0x02 RC2
//0x03 IWT GS 图传接收
//0x04 IWT AS 图传发送
//0x05 RC RX 遥控接收机
//0x06 Pilot 飞控
//0x07 Gimbal 云台
//0x08 Optical Flow 光流模块
//0x09 OnBoard Computer 机载计算机
//0x0A Ground Station Link 地面站连接模块
//0x0B Mobile 移动设备
//0x0C Extension Component 1 扩展模块
//0x0D Extension Component 2 扩展模块
//0x0E Extension Component 3 扩展模块
//0x0F Extension Component 4 扩展模块

public interface DFrameEntity {
	/**
	 * Address values for bytes 1 (destination) and 2 (source) of a frame. All fit in one byte.
	 */
	int DFRAME_ENTITY_RC1 = 0X01;
	int DFRAME_ENTITY_RC2 = 0X02;
	int DFRAME_ENTITY_IWT_GS = 0X03;
	int DFRAME_ENTITY_IWT_AS = 0X04;
	int DFRAME_ENTITY_RC_RECEIVER = 0X05;
	int DFRAME_ENTITY_PILOT = 0X06;
	int DFRAME_ENTITY_GIMBAL = 0X07;
	int DFRAME_ENTITY_OPTICAL_FLOW = 0X08;
	int DFRAME_ENTITY_ONBOARD_COMPUTER = 0X09;
	int DFRAME_ENTITY_GROUND_STATION = 0X0A;
	int DFRAME_ENTITY_MOBILE_DEVICE = 0X0B;
	int DFRAME_ENTITY_ECS1 = 0X0C;
	int DFRAME_ENTITY_ECS2 = 0X0D;
	int DFRAME_ENTITY_ECS3 = 0X0E;
	int DFRAME_ENTITY_ECS4 = 0X0F;
}
