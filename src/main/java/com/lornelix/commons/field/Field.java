package com.lornelix.commons.field;

import com.lornelix.commons.utils.Utils;

/**
 *
 * ISO8583数据域
 *
 */
@SuppressWarnings({"Duplicates", "AccessStaticViaInstance"})
public class Field {
    /** 数据域数据 */
    private byte[] fieldData = new byte[0];

    /** 数据域配置信息 */
    private FieldProperty fieldProperty = null;

    /**
     * 生成数据域
     *
     * @param fp
     *            数据域配置信息
     * @param buffer
     *            数据流
     * @param offset
     *            位移
     * @return
     */
    public static Field parseField(FieldProperty fp, byte[] buffer,
                                   BufferOffset offset) {
        // Reads one field starting at offset.offset and leaves offset just past it. Any length
        // prefix is kept at the front of the field data, where getAscString reads it back.
        Field curField = new Field(fp);
        try {
            byte[] bytes;
            if (FieldConstants.FIELD_FORMAT_ASC.equalsIgnoreCase(fp.getFormat())) {
                // 若数据域有LLVAR属性
                if (fp.hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {

                    // 取得两位长度字节信息
                    String sLen = Utils
                            .byteArrayToHexStr(buffer, offset.offset, 1);
                    // The prefix byte is turned into its hex digits and read as a number, the
                    // inverse of setFieldData: byte 0x25 means 25 data bytes follow.
                    int iLen = Utils.strToInt(sLen);
                    bytes = new byte[iLen + 1];
                    bytes[0] = buffer[offset.offset++];
                    for (int i = 0; i < iLen; i++) {
                        bytes[i + 1] = buffer[offset.offset++];
                    }
                } else if (fp.hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                    // otherwise, if fp has LLLVAR property

                    // 取得三位长度字节信息
                    String sLen = Utils
                            .byteArrayToHexStr(buffer, offset.offset, 2);
                    // Two prefix bytes give up to four digits: 0x01 0x23 means 123 data bytes.
                    int iLen = Utils.strToInt(sLen);
                    bytes = new byte[iLen + 2];
                    bytes[0] = buffer[offset.offset++];
                    bytes[1] = buffer[offset.offset++];
                    for (int i = 0; i < iLen; i++) {
                        bytes[i + 2] = buffer[offset.offset++];
                    }
                } else {
                    // otherwise, if fp has neither LLVAR nor LLLVAR property

                    int intLen = fp.getBufferLength();
                    // Fixed ASC fields read bufferLength bytes, while setFieldData pads them to
                    // actualLength, so the two settings must agree for a field to round-trip.
                    bytes = new byte[intLen];
                    for (int i = 0; i < intLen; i++) {
                        bytes[i] = buffer[offset.offset++];
                    }
                }
            } else {
                // otherwise, if format is not "ASC"

                // 若数据域有LLVAR属性
                if (fp.hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {

                    // 取得两位长度字节信息
                    String sLen = Utils
                            .byteArrayToHexStr(buffer, offset.offset, 1);
                    int iLen = Utils.strToInt(sLen);
                    // Here the prefix counts digits, two per byte, rounded up: 19 digits take (19
                    // + 1) / 2 = 10 bytes.
                    int len = (iLen + 1) / 2;
                    bytes = new byte[len + 1];
                    bytes[0] = buffer[offset.offset++];
                    for (int i = 0; i < len; i++) {
                        bytes[i + 1] = buffer[offset.offset++];
                    }
                } else if (fp.hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                    // otherwise, if fp has LLLVAR property

                    // 取得三位长度字节信息
                    String sLen = Utils
                            .byteArrayToHexStr(buffer, offset.offset, 2);
                    int iLen = Utils.strToInt(sLen);
                    int len = (iLen + 1) / 2;
                    bytes = new byte[len + 2];
                    bytes[0] = buffer[offset.offset++];
                    bytes[1] = buffer[offset.offset++];
                    for (int i = 0; i < len; i++) {
                        bytes[i + 2] = buffer[offset.offset++];
                    }
                } else {
                    // otherwise, if fp has neither LLVAR nor LLLVAR property

                    int intLen = fp.getBufferLength();
                    // Fixed packed fields, B fields included, read bufferLength bytes.
                    bytes = new byte[intLen];
                    for (int i = 0; i < intLen; i++) {
                        bytes[i] = buffer[offset.offset++];
                    }
                }
            }
            curField.setFieldData(bytes);
        } catch (Exception e) {
            String errMessage = String.format(
                    "解析[%d]域时出错",
                    fp.getIndex()
            );
            // Any failure, including a buffer shorter than the declared length, becomes a
            // FieldException naming the field. offset may already have moved past the bytes read
            // before the failure.
            throw new FieldException(errMessage);
        }
        return curField;
    }

    /**
     * 构造函数
     *
     * @param fp
     */
    public Field(FieldProperty fp) {
        // fieldData starts as an empty array, so getAscString returns an empty string until data
        // is set.
        fieldProperty = fp;
    }

    /**
     * 返回域实际内容
     *
     * @return byte[]
     */
    public byte[] getFieldData() {
        // Returns the stored array itself; changing it changes this field.
        return fieldData;
    }

    /**
     * 返回数据域配置信息
     *
     * @return FieldProperty
     */
    public FieldProperty getFieldProperty() {
        return fieldProperty;
    }

    /**
     * 设置数据域数据
     *
     * @param fieldData
     */
    public void setFieldData(byte[] fieldData) {
        // Null is ignored and the previous data kept; a non-null array is stored without copying.
        if (fieldData != null) {
            this.fieldData = fieldData;
        }
    }

    /**
     * 设置域内容
     *
     * @param sField
     *            String
     */
    public void setFieldData(String sField) {

        // 若数据域数据为null
        if (sField == null) {

            // 初始化数据域数据为空字符串
            sField = "";
        }

        int index = fieldProperty.getIndex();
        // Lengths are counted in bytes of the platform default charset, so a multi-byte character
        // counts more than once against the limits below.
        int fieldLength = sField.getBytes().length;// 域数据长度
        int actuallength = fieldProperty.getActualLength(); // 域最大长度
        int bufferlength = fieldProperty.getBufferLength();
        String format = fieldProperty.getFormat();
        String alignment = fieldProperty.getAlignment();
        if (FieldConstants.FIELD_FORMAT_ASC.equalsIgnoreCase(format)) {
            // 若数据域格式是ASC

            byte[] lengthBytes = new byte[0];// 长度字节数组
            if (fieldProperty.hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {
                // if fp has LLVAR property

                if (fieldLength > 99) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,LLVAR数据长度不能超过99",
                            index
                    );
                    throw new FieldException(errMessage);
                }
                // 99 is the most that two decimal digits can hold. The length is written as digits
                // and packed into one byte: 25 becomes "25", then 0x25.
                String sLen = Utils.intToStr(fieldLength, 2);
                lengthBytes = Utils.hexStrToByteArray(sLen);
            } else if (fieldProperty
                    .hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                // otherwise, if fp has LLLVAR property

                if (fieldLength > 999) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,LLLVAR数据长度不能超过999",
                            index
                    );
                    throw new FieldException(errMessage);
                }
                // Four digits are packed into two bytes: 123 becomes "0123", then 0x01 0x23.
                String sLen = Utils.intToStr(fieldLength, 4);
                lengthBytes = Utils.hexStrToByteArray(sLen);
            } else {
                // otherwise, if fp has neither LLVAR nor LLLVAR property

                if (fieldLength > actuallength) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,数据超长,该域最大长度[%d],数据长度[%d],数据内容[%s]",
                            index, actuallength, fieldLength, sField
                    );
                    throw new FieldException(errMessage);
                }

                // Numeric and B fields pad with '0', others with spaces. Left alignment keeps the
                // text on the left and pads on the right.
                if (fieldLength < actuallength) {
                    if (fieldProperty.hasProperty(FieldConstants.FIELD_PROPERTY_N)
                            || fieldProperty.hasProperty(FieldConstants.FIELD_PROPERTY_B)) {
                        // if fp has N property
                        // or B property

                        sField = padToBytes(sField, actuallength, (byte) '0', alignment);
                    } else {
                        // otherwise, if fp has neither N property nor B property

                        sField = padToBytes(sField, actuallength, (byte) ' ', alignment);
                    }
                }
            }
            if (lengthBytes.length > 0) {
                fieldData = Utils.add(lengthBytes, sField.getBytes());
            } else {
                fieldData = sField.getBytes();
            }
        } else {
            // otherwise, if format is not "ASC"

            if (fieldProperty.hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {
                // if fp has LLVAR property

                if (fieldLength > 99) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,LLVAR数据长度不能超过99",
                            index
                    );
                    throw new FieldException(errMessage);
                }

                // The digit count must be even before packing, and the pad goes on the side
                // opposite the alignment. The prefix records the unpadded count: left-aligned
                // "12345" becomes "05" + "123450", packed to 05 12 34 50.
                if (fieldLength % 2 == 1) {
                    // if fieldLength is odd

                    if (FieldConstants.FIELD_ALIGN_LEFT.equalsIgnoreCase(alignment)) {
                        // if alignment is FIELD_ALIGN_LEFT

                        sField += '0';
                    } else {
                        // otherwise, if alignment is FIELD_ALIGN_RIGHT

                        sField = '0' + sField;
                    }
                }
                sField = Utils.intToStr(fieldLength, 2) + sField;
            } else if (fieldProperty
                    .hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                // otherwise, if fp has LLLVAR property

                if (fieldLength > 999) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,LLLVAR数据长度不能超过999",
                            index
                    );
                    throw new FieldException(errMessage);
                }

                if (fieldLength % 2 == 1) {
                    // if fieldLength is odd

                    if (FieldConstants.FIELD_ALIGN_LEFT.equalsIgnoreCase(alignment)) {
                        // if alignment is FIELD_ALIGN_LEFT

                        sField += '0';
                    } else {
                        // otherwise, if alignment is FIELD_ALIGN_RIGHT

                        sField = '0' + sField;
                    }
                }
                // Four prefix digits pack into two bytes: 7 digits give "0007", packed to 00 07.
                sField = Utils.intToStr(fieldLength, 4) + sField;
            } else if (fieldProperty.hasProperty(FieldConstants.FIELD_PROPERTY_B)) {
                // otherwise, if fp has B property

                if (fieldLength > bufferlength * 2) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,实际长度比配置长度大",
                            index
                    );
                    throw new FieldException(errMessage);
                }

                // Reached only when neither LLVAR nor LLLVAR is set. B data is hex text of
                // bufferLength bytes, two characters per byte. With bufferLength 8 it takes 16
                // characters, and shorter text is padded with '0'.
                if (fieldLength < bufferlength * 2) {
                    sField = padToBytes(sField, bufferlength * 2, (byte) '0', alignment);
                }
            } else {
                // otherwise, if fp has neither LLVAR nor LLLVAR nor B property

                if (fieldLength > actuallength) {
                    String errMessage = String.format(
                            "填充[%d]域数据错误,数据超长,该域最大长度[%d],数据长度[%d],数据内容[%s]",
                            index, actuallength, fieldLength, sField
                    );
                    throw new FieldException(errMessage);
                }

                // Fixed packed fields hold actualLength digits; an odd count is padded once more
                // by ascToBcd.
                if (fieldLength < actuallength) {
                    sField = padToBytes(sField, actuallength, (byte) '0', alignment);
                }
            }
            // Only the fixed path can reach here with an odd length, because the variable and B
            // paths are already even. Right alignment pads at the front: actualLength 3 with "7"
            // becomes "007", then "0007", packed to 00 07.
            fieldData = ascToBcd(sField, alignment);
        }
    }

    /**
     * 返回ASC值
     *
     * @return String
     */
    public String getAscString() {
        String result;
        // Empty data, such as a field never set, yields an empty string rather than an error.
        if (Utils.isEmpty(fieldData)) {
            result = "";
        } else {
            int index = fieldProperty.getIndex();
            String format = fieldProperty.getFormat();
            try {
                if (FieldConstants.FIELD_FORMAT_ASC.equalsIgnoreCase(format)) {
                    // if format is "ASC"

                    if (fieldProperty
                            .hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {
                        // if fp has LLVAR property

                        String sLen = Utils.byteArrayToHexStr(fieldData, 0, 1);
                        int iLen = Utils.strToInt(sLen);
                        // Skips the prefix byte and decodes the counted bytes with the platform
                        // default charset.
                        result = new String(fieldData, 1, iLen);
                    } else if (fieldProperty
                            .hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                        // otherwise, if fp has LLLVAR property

                        String sLen = Utils.byteArrayToHexStr(fieldData, 0, 2);
                        int iLen = Utils.strToInt(sLen);
                        result = new String(fieldData, 2, iLen);
                    } else {
                        // otherwise, if fp has neither LLVAR nor LLLVAR property

                        result = new String(fieldData);
                    }
                } else {
                    // otherwise, if format is not "ASC"

                    String align = fieldProperty.getAlignment();
                    // Variable-length properties are checked before B, so only fixed B fields come
                    // out as plain hex of the whole data.
                    if (fieldProperty
                            .hasProperty(FieldConstants.FIELD_PROPERTY_LLVAR)) {
                        // if fp has LLVAR property

                        String sLen = Utils.byteArrayToHexStr(fieldData, 0, 1);
                        int iLen = Utils.strToInt(sLen);
                        // The prefix counts digits, so the pad nibble is trimmed: 05 12 34 50
                        // gives "12345" when left-aligned.
                        int len = (iLen + 1) / 2;
                        result = bcdToAsc(fieldData, 1, len, iLen, align);
                    } else if (fieldProperty
                            .hasProperty(FieldConstants.FIELD_PROPERTY_LLLVAR)) {
                        // otherwise, if fp has LLLVAR property

                        String sLen = Utils.byteArrayToHexStr(fieldData, 0, 2);
                        int iLen = Utils.strToInt(sLen);
                        int len = (iLen + 1) / 2;
                        result = bcdToAsc(fieldData, 2, len, iLen, align);
                    } else if (fieldProperty
                            .hasProperty(FieldConstants.FIELD_PROPERTY_B)) {
                        // otherwise, if fp has B property

                        result = this.toString();
                    } else {
                        // otherwise, if fp has neither LLVAR nor LLLVAR nor B property

                        int iLen = fieldProperty.getActualLength();
                        // Fixed fields carry no prefix, so the digit count comes from
                        // actualLength. With 3 digits and right alignment, 00 07 gives "007".
                        int len = (iLen + 1) / 2;
                        result = bcdToAsc(fieldData, 0, len, iLen, align);
                    }
                }
            } catch (Exception e) {
                String errMessage = String.format(
                        "取[%d]域ASC值时错误",
                        index
                );
                // Any decoding failure, such as a prefix larger than the data, is rethrown as a
                // FieldException naming the field.
                throw new FieldException(errMessage);
            }
        }
        return result;
    }

    /**
     * 十六进制字符串转为BCD码,长度为奇数时,若是右对齐则在数据前补0,否则在数据后补0
     *
     * @param sData
     * @param alignment
     * @return byte[]
     */
    private byte[] ascToBcd(String sData, String alignment) {

        // 若数据域数据长度为奇数
        if (sData.length() % 2 == 1) {

            // 若对齐方式为右对齐
            if (FieldConstants.FIELD_ALIGN_RIGHT.equalsIgnoreCase(alignment)) {

                // 数据域数据前补'0'
                sData = '0' + sData;
            } else {
                // otherwise, if alignment is not FIELD_ALIGN_RIGHT

                // 数据域数据后补'0'
                sData += '0';
            }
        }

        return Utils.hexStrToByteArray(sData);
    }

    /**
     * BCD码转为ASC码
     *
     * @param data
     * @param offset
     * @param byteCount
     * @param digitCount
     * @param alignment
     * @return
     */
    private String bcdToAsc(byte[] data, int offset, int byteCount, int digitCount,
                            String alignment) {
        // byteCount bytes decode to 2 * byteCount digits. Right alignment keeps the last digitCount
        // digits, otherwise the first, which drops the pad nibble. A digitCount larger than
        // 2 * byteCount throws.
        String result = Utils.byteArrayToHexStr(data, offset, byteCount);
        if (FieldConstants.FIELD_ALIGN_RIGHT.equalsIgnoreCase(alignment)) {
            // if alignment is FIELD_ALIGN_RIGHT

            result = result.substring(result.length() - digitCount);
        } else {
            // otherwise, if alignment is not FIELD_ALIGN_RIGHT

            result = result.substring(0, digitCount);
        }
        return result;
    }

    /**
     * 填充字符串
     *
     * @param str
     *            待填充字符串
     * @param vSize
     *            填充后字符串长度
     * @param padByte
     *            填充字符
     * @param alignment
     *            对齐方式
     * @return String
     */
    private String padToBytes(String str, int vSize, byte padByte,
                              String alignment) {

        // Left alignment keeps the text on the left, so the padding goes on the right; any other
        // alignment pads on the left.
        if (FieldConstants.FIELD_ALIGN_LEFT.equalsIgnoreCase(alignment)) {
            // if alignment is FIELD_ALIGN_LEFT

            return Utils.rightPad(str, vSize, padByte);
        } else {
            // otherwise, if alignment is not FIELD_ALIGN_LEFT

            return Utils.leftPad(str, vSize, padByte);
        }
    }

    /**
     * 返回域内容信息
     *
     * @return String
     */
    @Override
    public String toString() {

        // Hex of the full data, length prefix included.
        return Utils.byteArrayToHexStr(fieldData);
    }
}
