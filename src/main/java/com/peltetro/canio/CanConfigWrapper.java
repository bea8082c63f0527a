/*
 * Wraps two packed integer configuration words for a CAN node. One word holds the programmed node
 * address and the counts of address and bit-rate inputs; the other holds a 4-bit bit-rate
 * selection for each input value. The getters and setters read and write these bit fields. The
 * setters that touch bit-rate data rebuild bitRateList, which getBitRateFromInputs uses to turn
 * raw input bits into a bit-rate string.
 */
package com.peltetro.canio;

import com.peltetro.util.AmplifierConstants;
import com.peltetro.util.IoModuleConstants;

import java.util.Vector;

public class CanConfigWrapper{

    public static final short MAX_CAN_ADDR = 127;

    private int nodeIdConfig;
    private int bitRateConfig;

    /**
     * Indexed by the number of bit-rate inputs (0 to 3): the inputs occupy the top bits of the
     * byte. For example, with 2 inputs the mask is 0xC0 and the shift is 6, giving a selector of 0
     * to 3.
     */
    private final int[] bitRateInputMasks = {0x0000, 0x0080, 0x00C0, 0x00E0};
    private final int[] bitRateShiftValues = {0, 7, 6, 5};

    private Vector bitRateList = new Vector();


    /**
     * Hidden so that every instance starts from supplied configuration words.
     */
    private CanConfigWrapper(){ }


    public CanConfigWrapper(int canIdCfg, int canBitRateCfg){

        nodeIdConfig = canIdCfg;
        bitRateConfig = canBitRateCfg;
        setupBitRateList();

    }


    /**
     * With three bit-rate inputs, the selector indexes canBitRateStrings directly. Otherwise the
     * list has four entries, entry i being the string for the bit-rate value configured for input
     * value i.
     */
    private void setupBitRateList(){

        bitRateList.clear();

        if(getNumBitRateInputs() == 3){

            for (int i = 0; i < AmplifierConstants.canBitRateStrings.length; i++) {

                bitRateList.add(AmplifierConstants.canBitRateStrings[i]);

            }
        }
        else {

            for (int i = 0; i < 4; i++) {

                bitRateList.add(AmplifierConstants.canBitRateStrings[getBitRateValue(i)]);

            }
        }

    }

    public int getNodeIdConfig() {
        return nodeIdConfig;
    }

    public int getBitRateConfig() {
        return bitRateConfig;
    }

    public int getProgrammedValue(){

        return nodeIdConfig & 0x007F;
    }

    public void setProgrammedValue(int programmedValue){

        // Only bits 0 to 6 are cleared and programmedValue is ORed in unmasked, so the caller must
        // keep it within 0 to MAX_CAN_ADDR.
        nodeIdConfig = (nodeIdConfig & ~0x007F) | programmedValue;
    }

    public int getNumAddrInputs(){

        return (nodeIdConfig & 0x0700) >> 8;
    }

    public void setNumAddrInputs(int numberOfInputs){

        nodeIdConfig = (nodeIdConfig & ~0x0700) | (numberOfInputs << 8);
    }

    public int getNumBitRateInputs(){

        return (nodeIdConfig & 0xC000) >> 14;
    }

    public void setNumBitRateInputs(int numberOfInputs){

        nodeIdConfig = (nodeIdConfig & ~0xC000) | (numberOfInputs << 14);
        setupBitRateList();
    }

    public void setBitRateValue(int inputValue, int bitRateValue){

        // Each input value owns a 4-bit field at shift inputValue*4; for example, input 2 uses
        // bits 8 to 11.
        bitRateConfig =  (bitRateConfig & ~IoModuleConstants.BITRATE_VALUE_MASKS[inputValue])
                | (bitRateValue << (inputValue * 4));

        setupBitRateList();
    }

    public int getBitRateValue(int inputValue){

        return (bitRateConfig & IoModuleConstants.BITRATE_VALUE_MASKS[inputValue]) >> (inputValue * 4);
    }

    public int getAddressFromInputs(int inputsValue){


        // Builds a mask of the low n bits. For example, with 3 address inputs the mask is 7, and
        // inputs 0x2D give address 5.
        int mask = (int)(Math.pow(2,(getNumAddrInputs()))-1);

        return inputsValue & mask;

    }

    public String getBitRateFromInputs(int inputsValue){

        int numInputs = getNumBitRateInputs();

        // Example with 3 inputs: 0xA0 & 0xE0 = 0xA0, and 0xA0 >> 5 = 5, so entry 5 is returned.
        // The same raw value with 2 inputs gives (0xA0 & 0xC0) >> 6 = 2.
        int rate = (inputsValue & bitRateInputMasks[numInputs]);
        rate = (rate >> bitRateShiftValues[numInputs]);

        // A selector of 7 can only arise with three inputs, and it is reported as "N/A" instead of
        // indexing the list.
        if (rate == 7 )
            return "N/A";
        else
            return (String) bitRateList.get(rate);

    }


}
