/*
 * Static builders of command packets. formatIoVarData lays out the data of get and set commands,
 * and the build methods wrap data in a CommCommand with node, opcode and a readable name.
 */
package com.peltetro.cmebase;

/*
Builds the commands sent to the IO module.
*/

public class AmplifierCmdUtils
{
  /**************************************************************************
  * Data of a variable command: IO bank, flag (16 = flash), parameter id,
  * then the value words.
  **************************************************************************/

  public static byte [] formatIoVarData(short ioBank, byte flag, short paramId, short... value)
  {
    // Four header bytes, then two bytes per value word, high byte first. Bank 1, flag 0, parameter
    // 0x0113 with value 0x1234 gives 01 00 01 13 12 34. A get passes no value, so its data is only
    // the header.
    byte [] data = new byte[4 + 2 * value.length];
    // Only the low byte of the bank is sent.
    data[0] = (byte)ioBank;
    data[1] = flag;
    data[2] = (byte)(paramId >> 8);
    data[3] = (byte)paramId;
    for(int i = 0; i < value.length; i++)
    {
      data[4 + 2*i] = (byte)(value[i] >> 8);
      data[5 + 2*i] = (byte)value[i];
    }
    return data;
  }

  public static CommCommand buildIoGetCmd(short ioBank, int nodeId, Parameter param)
  {
    CommCommand cmd = new CommCommand();
    cmd.buildPacket((byte)nodeId, CommCommand.OPCODE_GET,
                    formatIoVarData(ioBank, (byte)0, param.getParameterID()));
    cmd.setCommandName(param.getGetString());
    cmd.setParameterID(param.getParameterID());
    return cmd;
  }

  public static CommCommand buildSetCommand(int nodeId, Parameter param, byte [] data)
  {
    CommCommand cmd = new CommCommand();
    cmd.buildPacket((byte)nodeId, CommCommand.OPCODE_SET, data);
    cmd.setCommandName("Set " + param.getName());
    cmd.setParameterID(param.getParameterID());
    return cmd;
  }

  public static CommCommand buildCommand(byte nodeId, byte opcode, String name)
  {
    CommCommand cmd = new CommCommand();
    cmd.buildPacket(nodeId, opcode, null);
    cmd.setCommandName(name);
    return cmd;
  }

  public static CommCommand buildSubCommand(int nodeId, byte opcode, short subCommand, String name)
  {
    CommCommand cmd = new CommCommand();
    // The sub-command is sent high byte first.
    cmd.buildPacket((byte)nodeId, opcode, new byte[] {(byte)(subCommand >> 8), (byte)subCommand});
    cmd.setCommandName(name);
    return cmd;
  }
}
