/*
 * Holds one reply frame from the device in three parsed forms and decodes readings from it.
 * UsbService fills it from UsbHandler's parsers, and each getter returns 0 or false unless the
 * type byte matches, then reads the '#'-separated data values.
 */
package com.dalrator.usb;

public class ReadDataEvent {

    /**
     * Every frame byte in decimal with no separator, e.g. aa 04 55 gives 170485.
     */
    private String originalStr;
    /**
     * Only the data bytes, decimal and '#'-separated, e.g. aa 04 5a 01 55 gives 90#1.
     */
    private String resultStr;
    private String returnType;

    public ReadDataEvent(String originalStr, String resultStr, String returnType) {
        this.originalStr = originalStr;
        this.resultStr = resultStr;
        this.returnType = returnType;
    }

    public String getOriginalStr() {
        return originalStr;
    }

    public String getResultStr() {
        return resultStr;
    }

    public String getReturnType() {
        return returnType;
    }

    @Override
    public String toString() {
        return "ReadDataEvent{" +
                "originalStr='" + originalStr + '\'' +
                ", resultStr='" + resultStr + '\'' +
                ", returnType='" + returnType + '\'' +
                '}';
    }

    /**
     * Type 04 only; needs at least two data values, so 90#1 gives 90 while a lone 90 gives 0.
     */
    public int getElectricOfDevice() {
        int electricValue = 0;
        switch (returnType) {
            case "04":
                String[] values = resultStr.split("#");
                if (values.length > 1) {
                    electricValue = Integer.parseInt(values[0]);
                }
                break;
        }
        return electricValue;
    }

    /**
     * Type 05 only: the decimal byte goes to hex, then 8-bit binary, then signed, so 250 becomes
     * fa, 11111010 and -6, while 25 stays 25.
     */
    public int getTempOfDevice(){
        int temp = 0;
        switch (returnType){
            case "05":
                String[] values = resultStr.split("#");
                if(values.length > 1){
                    temp = toSignedOctNumber(toBinaryString(Integer.toHexString(Integer.parseInt(values[0]))));
                }
                break;
        }
        return temp;
    }

    // 8位二进制数
    private String toBinaryString(String hexStr) {
        // Left-pads to 8 bits by reversing, appending zeros and reversing back, e.g. 101 becomes
        // 00000101.
        int value = Integer.parseInt(hexStr, 16);
        String ret = Integer.toBinaryString(value);//转换为二进制
        int retLen = ret.length();
        if (retLen < 8) {
            StringBuilder sb = new StringBuilder(ret);
            sb.reverse();
            for (int j = 0; j < 8 - retLen; j++) {
                sb.append("0");
            }
            ret = sb.reverse().toString();
        }
        return ret;
    }

    /**
     * A leading 1 means negative: the other 7 bits are inverted and the result is -(value+1), so
     * 11111010 inverts to 0000101, which is 5, giving -6.
     */
    private int toSignedOctNumber(String num) {
        int result = 0;
        if (num.startsWith("0")) {//0则第一位为正数位  0+7位数值
            result = Integer.parseInt(num,2);
        } else {
            String contentStr = num.substring(1);//除去第一位，8位二进制返回  7位二进制
            StringBuilder stringBuilder = new StringBuilder();
            for(int i =0;i< contentStr.length();i++){
                switch (contentStr.charAt(i)) {
                    case '0':
                        stringBuilder.append("1");///取反 0-》1
                        break;
                    default:
                        stringBuilder.append("0");
                        break;
                }
            }
            contentStr = "0" + stringBuilder.toString();
            int newValue = Integer.parseInt(contentStr,2);
            result = -(newValue + 1);
        }
        return result;
    }

    /**
     * Type 04 only; needs at least three data values and reports charging when the second is
     * nonzero, e.g. 90#1#0.
     */
    public boolean isDeviceCharging() {
        boolean isCharging = false;
        switch (returnType) {
            case "04":
                String[] values = resultStr.split("#");
                if (values.length > 2) {
                    int chargingValue = Integer.parseInt(values[1]);
                    isCharging = chargingValue != 0;
                }
                break;
            default:
                isCharging = false;
                break;
        }
        return isCharging;
    }

}
