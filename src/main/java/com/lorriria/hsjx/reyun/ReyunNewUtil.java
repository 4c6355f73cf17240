package com.lorriria.hsjx.reyun;

//热云统计工具类
public class ReyunNewUtil {
}
