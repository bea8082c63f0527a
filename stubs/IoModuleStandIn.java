/******************************************************************************
* IoModuleStandIn.java
*
* A plain stand-in for the CAN IO module device. This is NOT the real device
* firmware. It listens on TCP (127.0.0.1 only), speaks the module's
* command/reply packet protocol and really holds its parameters in a
* simulated working memory and flash, so that the configuration program can
* be exercised without hardware. Simulated digital input lines, analog inputs
* and the CVM run state are driven from standard input; every change of state
* is printed as one line.
*
* Run from the project directory (Java 17 single-file source launch):
*     java stubs/IoModuleStandIn.java PORT [FIRMWARE_VERSION]
* FIRMWARE_VERSION is decimal or 0x-hex (default 0x0203).
* Standard input commands: "in BANK VALUE", "analog N VALUE", "cvm run|stop".
******************************************************************************/
import java.io.*;
import java.net.*;
import java.util.*;

public class IoModuleStandIn
{
    static final int WORD = 0, LONG = 1, FLOAT = 2, STRING = 3, ARRAY = 4;
    static final int FLASH = 16;
    static final int ERR_OK = 0, ERR_PARAM = 1, ERR_READ_ONLY = 2, ERR_DATA = 3, ERR_CHECKSUM = 4;
    static final int OP_GET = 12, OP_SET = 13, OP_COPY = 14, OP_RESET = 16, OP_FIRMWARE = 18, OP_CVM = 20;
    static final int CVM_GET_STATUS = 17;
    static final int DIGITAL_BANKS = 10, ANALOG_INPUTS = 12, PWM_OUTPUTS = 12;
    static final int STATUS_LATCHED = 0x1F30, STATUS_RESET_OCCURRED = 0x0100;
    static final String USAGE = "usage: in BANK(0-9|A-J) VALUE(0-255) | analog N(0-11) VALUE | cvm run|stop";

    /**************************************************************************
    * One parameter: its type, bank count, access and per-bank values
    * (as words) in working memory and in flash.
    **************************************************************************/
    static class Param
    {
        final int m_id, m_type, m_banks;
        final boolean m_readOnly;
        final int[][] m_work, m_flash;

        Param(int id, int type, int banks, boolean readOnly, int[] dflt)
        {
            m_id = id; m_type = type; m_banks = banks; m_readOnly = readOnly;
            m_work = new int[banks][];
            m_flash = new int[banks][];
            for (int b = 0; b < banks; b++)
                store(this, b, dflt);
        }
    }

    private final Map<Integer, Param> m_params = new TreeMap<>();
    private final int[] m_inputs = new int[DIGITAL_BANKS];
    private final double[] m_analogs = new double[ANALOG_INPUTS];
    private boolean m_cvmRunning;
    private int m_fwNextPart = -1, m_fwPartCount, m_fwVersion;
    private boolean m_fwInstallPending;
    private Socket m_client;

    /**************************************************************************
    * Builds the parameter table with its defaults (flash = working memory)
    * and computes the CAN node id and bit rate.
    **************************************************************************/
    IoModuleStandIn(int firmwareVersion)
    {
        def(0, LONG, 1, true, words32(12345678));
        def(1, STRING, 1, true, stringWords("CIO-1010"));
        def(2, STRING, 1, true, stringWords("08/01/2026"));
        def(3, WORD, 1, true, new int[] {0x0C01});
        def(16, WORD, 1, true, new int[] {firmwareVersion & 0xFFFF});
        def(19, STRING, 1, false, stringWords("IO Module"));
        def(20, ARRAY, 1, false, new int[] {1, 0, 0, 0});
        def(21, WORD, 1, false, new int[] {1});
        def(22, WORD, 1, false, new int[] {0});
        def(23, WORD, 1, true, new int[] {0});
        def(24, WORD, 1, false, new int[] {0x0001});
        def(25, WORD, 1, true, new int[] {0});
        def(30, LONG, 1, false, words32(50000));
        def(31, LONG, 1, false, words32(50000));
        def(32, WORD, DIGITAL_BANKS, false, new int[] {0});
        for (int b = 5; b <= 8; b++)
            store(param(32), b, new int[] {1});
        for (int id : new int[] {33, 34, 35, 36, 37, 38})
            def(id, WORD, DIGITAL_BANKS, false, new int[] {0});
        for (int id = 40; id <= 47; id++)
            def(id, WORD, DIGITAL_BANKS, false, new int[] {10});
        def(65, FLOAT, ANALOG_INPUTS, true, floatWords(0f));
        def(66, FLOAT, ANALOG_INPUTS, false, floatWords(1f));
        def(67, FLOAT, ANALOG_INPUTS, false, floatWords(0f));
        def(80, LONG, PWM_OUTPUTS, true, words32(0));
        def(81, FLOAT, PWM_OUTPUTS, false, floatWords(0f));
        def(82, FLOAT, PWM_OUTPUTS, false, floatWords(10f));
        def(83, FLOAT, PWM_OUTPUTS, false, floatWords(0f));
        computeCanSettings();
    }

    private void def(int id, int type, int banks, boolean readOnly, int[] dflt)
    { m_params.put(id, new Param(id, type, banks, readOnly, dflt)); }

    private Param param(int id)
    { return m_params.get(id); }

    /**************************************************************************
    * Stores a value in both working memory and flash (defaults and the
    * computed read-only parameters).
    **************************************************************************/
    static void store(Param p, int bank, int[] value)
    {
        p.m_work[bank] = value.clone();
        p.m_flash[bank] = value.clone();
    }

    /**************************************************************************
    * Returns the value of a parameter as a get reports it; computed
    * parameters are evaluated from the selected memory.
    **************************************************************************/
    private int[] readValue(Param p, int bank, boolean flash)
    {
        switch (p.m_id)
        {
        case 37:
            if (!flash && param(32).m_work[bank][0] == 0)
                return new int[] {(m_inputs[bank] ^ param(36).m_work[bank][0]) & 0xFF};
            break;
        case 65:
            return floatWords((float) (m_analogs[bank] * floatOf(66, bank, flash) + floatOf(67, bank, flash)));
        case 80:
            double raw = floatOf(81, bank, flash) * floatOf(82, bank, flash) + floatOf(83, bank, flash);
            return words32((int) Math.round(raw));
        }
        return (flash ? p.m_flash : p.m_work)[bank].clone();
    }

    private float floatOf(int id, int bank, boolean flash)
    {
        int[] w = (flash ? param(id).m_flash : param(id).m_work)[bank];
        return Float.intBitsToFloat((w[0] << 16) | w[1]);
    }

    /**************************************************************************
    * Handles one command packet and returns the reply packet, or null when
    * no reply is sent (reset).
    **************************************************************************/
    synchronized byte[] process(byte[] pkt)
    {
        if (checksum(pkt) != (pkt[1] & 0xFF))
            return reply(ERR_CHECKSUM);
        int[] data = new int[pkt[2] & 0xFF];
        for (int i = 0; i < data.length; i++)
            data[i] = ((pkt[4 + 2 * i] & 0xFF) << 8) | (pkt[5 + 2 * i] & 0xFF);
        switch (pkt[3] & 0xFF)
        {
        case OP_GET: case OP_SET: case OP_COPY:
            return variable(pkt[3] & 0xFF, data);
        case OP_RESET:
            reset(true);
            return null;
        case OP_CVM:
            if (data.length < 1 || data[0] != CVM_GET_STATUS)
                return reply(ERR_PARAM);
            return reply(ERR_OK, m_cvmRunning ? 1 : 0);
        case OP_FIRMWARE:
            return firmwarePart(data);
        default:
            return reply(ERR_PARAM);
        }
    }

    /**************************************************************************
    * Handles the variable commands get (12), set (13) and copy (14).
    **************************************************************************/
    private byte[] variable(int op, int[] d)
    {
        if (d.length < 2)
            return reply(ERR_DATA);
        int bank = d[0] >> 8, flag = d[0] & 0xFF;
        Param p = param(d[1]);
        if ((flag != 0 && flag != FLASH) || p == null || bank >= p.m_banks)
            return reply(ERR_PARAM);
        boolean flash = flag == FLASH;
        if (op == OP_GET)
            return reply(ERR_OK, readValue(p, bank, flash));
        if (op == OP_COPY)
        {
            copy(p, bank, flash);
            return reply(ERR_OK);
        }
        return reply(write(p, bank, flash, Arrays.copyOfRange(d, 2, d.length)));
    }

    /**************************************************************************
    * Writes a value to working memory or flash; returns the error code.
    **************************************************************************/
    private int write(Param p, int bank, boolean flash, int[] v)
    {
        if (p.m_readOnly)
            return ERR_READ_ONLY;
        int need = p.m_type == WORD ? 1 : (p.m_type == LONG || p.m_type == FLOAT) ? 2 : -1;
        if (need >= 0 && v.length != need)
            return ERR_DATA;
        if (p.m_id == 32 && bank == 9 && v[0] != 0)
            return ERR_DATA;
        int[][] mem = flash ? p.m_flash : p.m_work;
        String where = flash ? " flash" : "";
        if (p.m_id == 24)
        {
            int old = mem[0][0], now = old & ~(v[0] & STATUS_LATCHED);
            mem[0] = new int[] {now};
            if (now != old)
                print(String.format("clear 24%s bits 0x%04x: status = 0x%04x", where, old & ~now, now));
            return ERR_OK;
        }
        mem[bank] = v;
        // the CAN configuration is stored straight to flash as well
        if (p.m_id == 21 || p.m_id == 22)
            p.m_flash[bank] = v.clone();
        print(String.format("set %d bank %d%s = %s", p.m_id, bank, where, format(p, v)));
        return ERR_OK;
    }

    /**************************************************************************
    * Copies one bank of a parameter between working memory and flash;
    * read-only parameters are left alone.
    **************************************************************************/
    private void copy(Param p, int bank, boolean flashToWorking)
    {
        if (p.m_readOnly)
            return;
        if (flashToWorking)
            p.m_work[bank] = p.m_flash[bank].clone();
        else
            p.m_flash[bank] = p.m_work[bank].clone();
        print(String.format("copy %d bank %d %s", p.m_id, bank, flashToWorking ? "flash->working" : "working->flash"));
    }

    /**************************************************************************
    * Applies a reset: working memory is loaded from flash, the CAN node id
    * and bit rate are computed and "reset occurred" is latched.
    **************************************************************************/
    private void reset(boolean latch)
    {
        for (Param p : m_params.values())
            if (!p.m_readOnly)
                for (int b = 0; b < p.m_banks; b++)
                    p.m_work[b] = p.m_flash[b].clone();
        computeCanSettings();
        if (latch)
            param(24).m_work[0][0] |= STATUS_RESET_OCCURRED;
        print(String.format("reset: working memory loaded from flash, node id %d, bit rate %d",
                            param(23).m_work[0][0], param(25).m_work[0][0]));
    }

    /**************************************************************************
    * Computes CAN node id (23) and bit rate index (25) from the configs
    * 21/22 and the line states of bank J.
    **************************************************************************/
    private void computeCanSettings()
    {
        final int[] masks = {0x00, 0x80, 0xC0, 0xE0}, shifts = {0, 7, 6, 5};
        int lines = readValue(param(37), 9, false)[0];
        int cfg21 = param(21).m_work[0][0], cfg22 = param(22).m_work[0][0];
        int numAddr = (cfg21 & 0x0700) >> 8;
        int nodeId = ((cfg21 & 0x7F) + (lines & ((1 << numAddr) - 1))) & 0x7F;
        int numRate = (cfg21 & 0xC000) >> 14;
        int r = (lines & masks[numRate]) >> shifts[numRate];
        int rate = numRate == 3 ? r : (cfg22 >> (4 * r)) & 0xF;
        store(param(23), 0, new int[] {nodeId});
        store(param(25), 0, new int[] {rate});
    }

    /**************************************************************************
    * Receives one firmware part: [index][count][payload...][checksum].
    **************************************************************************/
    private byte[] firmwarePart(int[] d)
    {
        int n = d.length;
        if (n < 3)
            return reply(ERR_DATA);
        int index = d[0], count = d[1], sum = 0;
        for (int i = 2; i < n - 1; i++)
            sum += d[i];
        boolean inOrder = index == 0 ? n >= 4 : index == m_fwNextPart && count == m_fwPartCount;
        if (!inOrder || index >= count || (sum & 0xFFFF) != d[n - 1])
            return reply(ERR_DATA);
        if (index == 0)
        {
            m_fwPartCount = count;
            m_fwVersion = d[2];
        }
        m_fwNextPart = index + 1;
        print(String.format("firmware part %d of %d received (%d payload words)", index, count, n - 3));
        if (index == count - 1)
        {
            m_fwNextPart = -1;
            m_fwInstallPending = true;
        }
        return reply(ERR_OK);
    }

    /**************************************************************************
    * After a reply was sent: installs a completely received firmware image
    * and restarts the module.
    **************************************************************************/
    synchronized void afterReply()
    {
        if (!m_fwInstallPending)
            return;
        m_fwInstallPending = false;
        store(param(16), 0, new int[] {m_fwVersion});
        print(String.format("firmware installed: version 0x%04x, restarting", m_fwVersion));
        reset(true);
    }

    /**************************************************************************
    * Handles one line from standard input.
    **************************************************************************/
    synchronized void console(String line)
    {
        String[] w = line.trim().toLowerCase().split("\\s+");
        if (w[0].isEmpty())
            return;
        try
        {
            if (w.length == 3 && w[0].equals("in"))
            {
                int bank = w[1].length() != 1 ? -1 : "0123456789".indexOf(w[1].charAt(0)) >= 0
                           ? w[1].charAt(0) - '0' : "abcdefghij".indexOf(w[1].charAt(0));
                int v = parseNumber(w[2]);
                if (bank >= 0 && v >= 0 && v <= 255)
                {
                    m_inputs[bank] = v;
                    print(String.format("bank %c inputs = 0x%02x", 'A' + bank, v));
                    return;
                }
            }
            else if (w.length == 3 && w[0].equals("analog"))
            {
                int n = Integer.parseInt(w[1]);
                double v = Double.parseDouble(w[2]);
                if (n >= 0 && n < ANALOG_INPUTS)
                {
                    m_analogs[n] = v;
                    print("analog " + n + " input = " + v);
                    return;
                }
            }
            else if (w.length == 2 && w[0].equals("cvm") && (w[1].equals("run") || w[1].equals("stop")))
            {
                m_cvmRunning = w[1].equals("run");
                print(m_cvmRunning ? "cvm running" : "cvm stopped");
                return;
            }
        }
        catch (NumberFormatException e) { /* falls through to the usage line */ }
        print(USAGE);
    }

    /**************************************************************************
    * Reads standard input lines; at end of input the device keeps serving.
    **************************************************************************/
    void readConsole()
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; )
                console(line);
        }
        catch (IOException e) { /* no console: keep serving */ }
    }

    /**************************************************************************
    * Accept loop: a new client connection closes the previous one.
    **************************************************************************/
    void listen(int port) throws IOException
    {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        print(String.format("IO module stand-in listening on 127.0.0.1:%d, firmware 0x%04x, node id %d, bit rate %d",
                            port, param(16).m_work[0][0], param(23).m_work[0][0], param(25).m_work[0][0]));
        while (true)
        {
            Socket s = server.accept();
            s.setTcpNoDelay(true);
            synchronized (this)
            {
                if (m_client != null)
                    m_client.close();
                m_client = s;
            }
            print("client connected");
            new Thread(() -> serve(s), "client").start();
        }
    }

    /**************************************************************************
    * Serves one client: reads command packets and writes the replies.
    **************************************************************************/
    private void serve(Socket s)
    {
        try (s)
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true)
            {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] pkt = Arrays.copyOf(head, 4 + 2 * (head[2] & 0xFF));
                in.readFully(pkt, 4, pkt.length - 4);
                byte[] reply = process(pkt);
                if (reply != null)
                {
                    out.write(reply);
                    out.flush();
                }
                afterReply();
            }
        }
        catch (IOException e) { /* connection closed */ }
        print("client disconnected");
    }

    /**************************************************************************
    * Packet helpers: checksum, reply building and value conversions.
    **************************************************************************/
    static int checksum(byte[] pkt)
    {
        int x = 0x5A;
        for (int i = 0; i < pkt.length; i++)
            if (i != 1)
                x ^= pkt[i] & 0xFF;
        return x;
    }

    static byte[] reply(int error, int... data)
    {
        byte[] r = new byte[4 + 2 * data.length];
        r[2] = (byte) data.length;
        r[3] = (byte) error;
        for (int i = 0; i < data.length; i++)
        {
            r[4 + 2 * i] = (byte) (data[i] >> 8);
            r[5 + 2 * i] = (byte) data[i];
        }
        r[1] = (byte) checksum(r);
        return r;
    }

    static int[] words32(int v)
    { return new int[] {(v >>> 16) & 0xFFFF, v & 0xFFFF}; }

    static int[] floatWords(float f)
    { return words32(Float.floatToIntBits(f)); }

    static int[] stringWords(String s)
    {
        int[] w = new int[(s.length() + 1) / 2];
        for (int i = 0; i < s.length(); i++)
            w[i / 2] |= (s.charAt(i) & 0xFF) << (i % 2 == 0 ? 8 : 0);
        return w;
    }

    static String format(Param p, int[] v)
    {
        switch (p.m_type)
        {
        case WORD:
            return String.format("0x%04x", v[0]);
        case LONG:
            return Integer.toString((v[0] << 16) | v[1]);
        case FLOAT:
            return Float.toString(Float.intBitsToFloat((v[0] << 16) | v[1]));
        case STRING:
            StringBuilder sb = new StringBuilder("\"");
            for (int w : v)
                for (int c : new int[] {w >> 8, w & 0xFF})
                    if (c != 0)
                        sb.append((char) c);
            return sb.append('"').toString();
        default:
            StringBuilder a = new StringBuilder("{");
            for (int i = 0; i < v.length; i++)
                a.append(i > 0 ? "," : "").append(String.format("0x%04x", v[i]));
            return a.append('}').toString();
        }
    }

    static int parseNumber(String s)
    {
        s = s.trim().toLowerCase();
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    static synchronized void print(String line)
    { System.out.println(line); System.out.flush(); }

    /**************************************************************************
    * Entry point: PORT [FIRMWARE_VERSION].
    **************************************************************************/
    public static void main(String[] args) throws IOException
    {
        if (args.length < 1 || args.length > 2)
        {
            System.err.println("usage: java stubs/IoModuleStandIn.java PORT [FIRMWARE_VERSION]");
            System.exit(2);
        }
        int firmware = args.length > 1 ? parseNumber(args[1]) : 0x0203;
        IoModuleStandIn device = new IoModuleStandIn(firmware);
        Thread console = new Thread(device::readConsole, "console");
        console.setDaemon(true);
        console.start();
        device.listen(Integer.parseInt(args[0]));
    }
}
