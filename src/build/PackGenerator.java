import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder named by the first argument: the packs in the
 * format the readers in app.sprite decode, the loose images and the MIDI files. Art is a blank
 * placeholder of the size the layout needs (plain colours, so regions tell apart); the MIDI files
 * are valid and silent. The build runs it before the resources are copied.
 */
public class PackGenerator {

    static File out;

    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        new File(out, "Music").mkdirs();
        screenAndMenu();
        game();
        for (String name : new String[] {"dialog0", "majiang0", "momo0", "menu", "sound1"}) {
            write("Music/" + name + ".mid", silentMidi());
        }
    }

    static void screenAndMenu() throws IOException {
        pack("ScreenWH", shorts(360, 480, 0));
        pack("menuA", empty(), empty(),
                image(160, 210, 0x7a1e1e, 0x1e7a1e, 0x1e1e7a, 0x7a7a1e, 0x7a1e7a, 0x1e7a7a, 0x7a5a3a),
                image(240, 60, 0x5a3a1a), image(60, 30, 0xc08020, 0x20c080),
                image(240, 60, 0x804000, 0x008040, 0x400080, 0x808000), image(80, 80, 0x303030),
                image(200, 40, 0x602020), image(200, 40, 0x206020));
        pack("MenuHelp", strings("选择", "退出", "返回", "开始", "确定", "返回"),
                // soft-label margin, popup centre, help panel size, panel base y, scroll max, step
                shorts(4, 20, 40, 320, 400, -330, 40, 8));
        Object[] logo = new Object[9];
        logo[0] = image(200, 100, 0x202060);
        for (int i = 1; i < 9; i++) {
            logo[i] = image(40, 40, 0x202020 * i);
        }
        pack("logo", logo);
        pack("DataLoad", image(360, 480, 0x102030), image(50, 20, 0x40a040));
        pack("TextIntro", strings(
                "普通模式^双方手气相同，凭牌技一决高下。",
                "好运模式^你的起手牌更容易成形，适合轻松对局。",
                "挑战模式^电脑的起手牌更好，考验你的牌技。",
                "豪华模式^双方起手都多有成形的面子，牌局更快更大。"));

        Object[] menu = new Object[30];
        Arrays.fill(menu, empty());
        // One point whose field (region 0, column 2 = 6) reads itemData[state][6], so the main
        // menu starts on slot 0; the two slide sequences are four frames each. Boxes 3 to 6 hold
        // each mode panel's width-limit rectangle and, as alt, its visible rectangle.
        short[] boxes = new short[7 * 8];
        for (int i = 3; i < 7; i++) {
            System.arraycopy(new short[] {-150, 40, 150, 240, -140, -20, 140, 180}, 0, boxes, i * 8, 8);
        }
        animation(menu, 0, shorts(0, 0, 6, 0), shorts(boxes), new short[][] {{0, 0, 0, 0}},
                new byte[][] {{0, 0, 0, 0}, {0, 0, 0, 0}});
        menu[6] = image(16, 16, 0x000000);
        byte[][] itemData = new byte[13][];
        byte[][] actionTable = new byte[13][];
        for (int i = 0; i < 13; i++) {
            itemData[i] = new byte[] {-1, -1, -1};
            actionTable[i] = new byte[] {-1, -1};
        }
        // Soft labels, popup text, slide sequence, two unused columns, the start value.
        itemData[0] = new byte[] {0, -1, -1, 0, 0, 0, 0};
        // Slots 0 to 6: new game, continue, help, sound, about, exit, more games; then the soft
        // keys. States 9, 10 and 12 handle their soft keys themselves.
        actionTable[0] = new byte[] {4, 5, 1, 3, 2, -1, -1, -1, -1};
        actionTable[1] = new byte[] {-1, 0};
        actionTable[2] = new byte[] {-1, 0};
        actionTable[9] = actionTable[10] = actionTable[12] = new byte[0];
        menu[7] = bytes(itemData);
        menu[8] = bytes(actionTable);
        // Avatar: frame 10 is the tab strip of /touxiang.png; box 10 alt gives the first icon's
        // left and right edge, so its width is the icon step.
        short[][] avatarFrames = new short[11][0];
        avatarFrames[10] = new short[] {0, 0, -150, -30};
        short[] avatarBoxes = new short[11 * 8];
        System.arraycopy(new short[] {-120, -30, -40, 30}, 0, avatarBoxes, 10 * 8 + 4, 4);
        animation(menu, 16, shorts(0, 0, 300, 60), shorts(avatarBoxes), avatarFrames, new byte[][] {{10}});
        // Icon: sequence 0 blinks between a frame and an empty one.
        animation(menu, 23, shorts(0, 0, 70, 50), empty(), new short[][] {{0, 0, -35, -25}, {}},
                new byte[][] {{0, 0, 0, 1, 1, 1}});
        menu[29] = image(70, 50, 0xffd040);
        pack("DataMenu", menu);

        png("key2.png", keyStrip());
        png("back.png", plain(360, 480, 0x183018));
        png("soundAsk.png", plain(360, 100, 0x303060));
        png("sp.png", plain(40, 40, 0x806020));
        png("cp.png", plain(40, 40, 0x208060));
        png("touxiang.png", plain(300, 60, 0x604020));
        png("y5.png", plain(200, 100, 0x402060));
        png("IMG_CardsBTM.png", plain(24, 34, 0x808080));
    }

    static void game() throws IOException {
        Object[] game = new Object[45];
        Arrays.fill(game, empty());
        // Cards: regions face, other side's face, blank, back, selected face, flower mark.
        byte[] regions = shorts(0, 0, 24, 34, 24, 0, 24, 34, 48, 0, 24, 34, 72, 0, 24, 34,
                96, 0, 24, 34, 120, 0, 6, 6);
        short[][] frames = new short[6][];
        for (int i = 0; i < 5; i++) {
            frames[i] = new short[] {(short) i, 0, 0, 0};
        }
        frames[5] = new short[] {5, 0, 2, 2};
        byte[] faces = new byte[34];
        byte[] otherFaces = new byte[34];
        byte[] selected = new byte[34];
        Arrays.fill(otherFaces, (byte) 1);
        Arrays.fill(selected, (byte) 4);
        // Box 0 is the tile size.
        animation(game, 0, regions, shorts(0, 0, 24, 34), frames,
                new byte[][] {faces, otherFaces, {2, 3, 3}, selected, {5}, {5}, {5}});
        game[6] = pngBytes(strip(24, 34, 0xf0f0e0, 0xe0e0d0, 0xa0a0a0, 0x2a7a3a, 0xf0e070, 0xd02020));
        animation(game, 7, shorts(0, 0, 12, 6), empty(), new short[][] {{0, 0, -6, -8}}, new byte[][] {{0}});
        game[13] = pngBytes(plain(12, 6, 0xd02020));
        animation(game, 15, shorts(0, 0, 10, 10), empty(), new short[][] {{0, 0, -5, -5}, {}},
                new byte[][] {{0, 0, 1, 1}});
        game[21] = pngBytes(plain(10, 10, 0xff4040));
        game[22] = shorts(layout());
        // Deal and effect sequences 0 to 5, drawn centred.
        short[][] dealFrames = {{0, 0, -30, -15}, {}};
        animation(game, 23, shorts(0, 0, 60, 30), empty(), dealFrames, new byte[][] {
                {0, 0, 0, 1, 1, 1}, {0, 0, 1, 1}, {0, 0, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 1, 0, 1}});
        game[29] = pngBytes(plain(60, 30, 0xe0c040));
        game[30] = strings(gameTexts());
        // Per mode, the player's then the computer's chance of pre-formed melds: values, then
        // cumulative weights out of 128.
        short[] normal = {0, 2, 4, 64, 112, 128};
        short[] lucky = {2, 4, 5, 40, 100, 128};
        short[] poor = {0, 1, 2, 80, 120, 128};
        short[] rich = {3, 5, 5, 64, 112, 128};
        game[31] = shorts(normal, normal, lucky, normal, poor, lucky, rich, rich);
        pickScene(game);
        pack("DataGame", game);
    }

    /**
     * The pick scene: a tile map of eight boxes around the screen centre (row 0: the frame and box
     * of each entry, entries 2 to 9 being the items; row 1: the flying frame and its box), the
     * cursor with its five sequences (idle, active, hold, release, drag) and the background.
     */
    static void pickScene(Object[] game) throws IOException {
        short[] boxes = new short[10 * 8];
        short[][] frames = new short[10][0];
        for (int k = 1; k <= 8; k++) {
            int x = -150 + (k - 1) % 4 * 80;
            int y = -100 + (k - 1) / 4 * 100;
            System.arraycopy(new short[] {(short) x, (short) y, (short) (x + 70), (short) (y + 70)}, 0, boxes, k * 8, 4);
            frames[k] = new short[] {0, 0, (short) x, (short) y};
        }
        System.arraycopy(new short[] {0, 0, 70, 70}, 0, boxes, 9 * 8, 4);
        frames[9] = new short[] {0, 0, 0, 0};
        byte[] flying = new byte[10];
        Arrays.fill(flying, (byte) 9);
        animation(game, 32, shorts(0, 0, 70, 70), shorts(boxes), frames,
                new byte[][] {{0, 0, 1, 2, 3, 4, 5, 6, 7, 8}, flying});
        game[37] = pngBytes(plain(70, 70, 0xc04040));
        animation(game, 38, shorts(0, 0, 16, 16, 16, 0, 16, 16), empty(),
                new short[][] {{0, 0, -8, -8}, {1, 0, -8, -8}},
                new byte[][] {{0}, {0, 1, 0, 1}, {1}, {0, 0}, {1, 1, 1, 1, 1, 1}});
        game[43] = pngBytes(strip(16, 16, 0xffffff, 0xffff00));
        game[44] = image(360, 480, 0x203040);
    }

    /** The 64 raw values LayoutData.parseLayout reads for a 360x480 table of 24x34 tiles. */
    static short[] layout() {
        short[] raw = new short[64];
        int[][] set = {
            {6, 10}, {7, 14}, {8, 200}, {9, 0}, {10, 4},
            {11, -9}, {12, -10}, {13, 6}, {14, 0}, {15, 8},
            {16, 9}, {17, 10}, {18, 6}, {19, 0}, {20, 8}, {21, 60},
            {22, 38}, {23, -180}, {24, -4}, {25, -8}, {26, -38}, {27, 168}, {28, -4}, {29, -8},
            {30, 9}, {31, -10}, {32, -2}, {33, 8}, {34, 4},
            {35, -9}, {36, 10}, {37, -2}, {38, -8}, {39, 4}};
        for (int[] pair : set) {
            raw[pair[0]] = (short) pair[1];
        }
        return raw;
    }

    static String[] gameTexts() {
        List<String> texts = new ArrayList<>(Arrays.asList(
                "继续游戏", "游戏帮助", "主菜单", "退出游戏", "胡", "吃", "碰", "杠", "听", "过",
                "流局", "你赢了", "电脑赢了", "自摸", "番", "分", "第", "局", "使用道具"));
        String[] items = {"天上人间", "心想事成", "时光倒转", "瞒天过海", "焕然一新", "偷天换日", "落井下石", "金光护体"};
        String[] effects = {"直接抓一手天胡牌。", "听牌后抓的第一张牌为和牌。", "在对手打出的牌中选出一张牌和牌。",
                "使对方要胡的牌变成其他任何一张牌，让对方不和牌。", "开牌后让自己重新更换一套牌。",
                "禁止对方吃、碰牌你刚刚打出的牌。", "自己和牌后使分值增加原分值的一半。", "对方和牌后，只减少一半的分值。"};
        for (int i = 0; i < 8; i++) {
            texts.add("获得道具：" + items[i] + "。" + effects[i]);
        }
        texts.addAll(Arrays.asList("平和", "断幺九", "一杯口", "两杯口", "三色同顺", "碰碰胡", "三暗刻",
                "三连刻", "三色同刻", "一气通贯", "混一色", "清一色", "混全带幺", "纯全带幺", "混老头", "小三元",
                "小四喜", "七对子", "龙七对", "大三元", "大四喜", "四连刻", "四暗刻", "清老头", "字一色", "绿一色",
                "红孔雀", "百万石", "十八罗汉", "东北新干线", "大车轮", "国士无双", "九莲宝灯", "推倒胡", "天和",
                "地和", "人和", "天听", "门清", "门清报听", "门清自摸", "河底捞月", "河底捞鱼", "杠上开花", "花牌"));
        texts.addAll(Arrays.asList(items));
        texts.addAll(Arrays.asList("玩家", "电脑", "庄", "对局结束", "按任意键返回"));
        texts.add("请选择一个道具");
        return texts.toArray(new String[0]);
    }

    // ---- pack format ----

    /** A 3-byte count of offsets, the offsets from the end of that table, then the entries. */
    static void pack(String name, Object... entries) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int3(head, entries.length + 1);
        for (Object entry : entries) {
            int3(head, data.size());
            data.write((byte[]) entry);
        }
        int3(head, data.size());
        head.write(data.toByteArray());
        write(name, head.toByteArray());
    }

    static void int3(ByteArrayOutputStream s, int v) {
        s.write(v);
        s.write(v >> 8);
        s.write(v >> 16);
    }

    /** An entry the readers take as no data. */
    static byte[] empty() {
        return new byte[] {0};
    }

    static byte[] shorts(int... values) {
        short[] row = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            row[i] = (short) values[i];
        }
        return shorts(row);
    }

    static byte[] bytes(byte[][] rows) {
        short[][] table = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            table[i] = new short[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                table[i][j] = rows[i][j];
            }
        }
        return shorts(table);
    }

    /**
     * A 4-byte header (row count, variable-size flag, size), then the values run-length coded:
     * a byte other than -128 is itself, -128 escapes a run of one short (type 1), a repeated byte
     * (type 2) or a repeated short (type 3). Rows of unequal length are stored with their lengths
     * first.
     */
    static byte[] shorts(short[]... rows) {
        boolean variable = false;
        int total = 0;
        for (short[] row : rows) {
            variable |= row.length != rows[0].length;
            total += row.length;
        }
        short[] values = new short[(variable ? rows.length : 0) + total];
        int n = 0;
        if (variable) {
            for (short[] row : rows) {
                values[n++] = (short) row.length;
            }
        }
        for (short[] row : rows) {
            for (short v : row) {
                values[n++] = v;
            }
        }
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        int size = variable ? total : rows[0].length;
        int header = rows.length << 16 | (variable ? 0x8000 : 0) | size;
        for (int i = 24; i >= 0; i -= 8) {
            s.write(header >> i);
        }
        if (size == 0) {
            return s.toByteArray();
        }
        for (int i = 0; i < values.length; ) {
            int run = 1;
            while (i + run < values.length && values[i + run] == values[i] && run < 4095) {
                run++;
            }
            boolean small = values[i] >= -127 && values[i] <= 127;
            if (run >= 3) {
                s.write(-128);
                int control = (small ? 2 : 3) << 12 | run;
                s.write(control >> 8);
                s.write(control);
                if (!small) {
                    s.write(values[i] >> 8);
                }
                s.write(values[i]);
                i += run;
            } else if (small) {
                s.write(values[i++]);
            } else {
                s.write(-128);
                s.write(0x10);
                s.write(1);
                s.write(values[i] >> 8);
                s.write(values[i++]);
            }
        }
        return s.toByteArray();
    }

    /** "count|a|b|…" as 16-bit units XORed with 0xAAAA, after one leading unit. */
    static byte[] strings(String... texts) {
        String joined = texts.length + "|" + String.join("|", texts);
        byte[] b = new byte[2 + joined.length() * 2];
        for (int i = 0; i < joined.length(); i++) {
            int c = joined.charAt(i) ^ 0xAAAA;
            b[2 + 2 * i] = (byte) c;
            b[3 + 2 * i] = (byte) (c >> 8);
        }
        return b;
    }

    static void animation(Object[] entries, int first, byte[] regions, byte[] boxes, short[][] frames,
            byte[][] sequences) {
        entries[first] = regions;
        entries[first + 1] = boxes;
        entries[first + 2] = shorts(frames);
        entries[first + 3] = bytes(sequences);
        entries[first + 4] = empty();
    }

    /**
     * An image entry: a chunk count, then per chunk its 2-byte length, its type as an index into
     * the readers' table (1 IHDR, 2 PLTE, 3 tRNS, 4 IDAT), its body and CRC.
     */
    static byte[] image(int width, int height, int... cells) throws IOException {
        byte[] png = pngBytes(cells.length == 1 ? plain(width, height, cells[0]) : cells(width, height, cells));
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        List<String> types = Arrays.asList("", "IHDR", "PLTE", "tRNS", "IDAT");
        int count = 0;
        for (int p = 8; p < png.length; ) {
            int length = (png[p] & 0xff) << 24 | (png[p + 1] & 0xff) << 16 | (png[p + 2] & 0xff) << 8 | png[p + 3] & 0xff;
            int type = types.indexOf(new String(png, p + 4, 4, "ISO-8859-1"));
            if (type > 0) {
                s.write(length >> 8);
                s.write(length);
                s.write(type);
                s.write(png, p + 8, length + 4);
                count++;
            }
            p += length + 12;
        }
        byte[] body = s.toByteArray();
        byte[] entry = new byte[body.length + 1];
        entry[0] = (byte) count;
        System.arraycopy(body, 0, entry, 1, body.length);
        return entry;
    }

    // ---- placeholder art ----

    static BufferedImage plain(int width, int height, int color) {
        return cells(width, height, color);
    }

    /** Equal cells of plain colour, stacked when the image is taller than wide. */
    static BufferedImage cells(int width, int height, int... colors) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        boolean stacked = height > width;
        for (int i = 0; i < colors.length; i++) {
            g.setColor(new Color(colors[i]));
            if (stacked) {
                g.fillRect(0, i * height / colors.length, width, height / colors.length);
            } else {
                g.fillRect(i * width / colors.length, 0, width / colors.length, height);
            }
        }
        g.dispose();
        return img;
    }

    /** Cells of one size side by side. */
    static BufferedImage strip(int width, int height, int... colors) {
        return cells(width * colors.length, height, colors);
    }

    /** Two rows of the touch cells GameCanvas.pointerPressed maps, outlined. */
    static BufferedImage keyStrip() {
        BufferedImage img = plain(360, 160, 0x282828);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x909090));
        int[][] cells = {{0, 0, 60}, {60, 0, 60}, {120, 0, 60}, {180, 0, 60}, {240, 0, 60}, {300, 0, 60},
            {0, 80, 60}, {60, 80, 60}, {120, 80, 120}, {240, 80, 60}, {300, 80, 60}};
        for (int[] c : cells) {
            g.drawRect(c[0], c[1], c[2] - 1, 79);
        }
        g.dispose();
        return img;
    }

    static byte[] pngBytes(BufferedImage img) throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        ImageIO.write(img, "png", s);
        return s.toByteArray();
    }

    static void png(String name, BufferedImage img) throws IOException {
        write(name, pngBytes(img));
    }

    /** One track holding a tempo and a two-second rest, so a looping player has a length. */
    static byte[] silentMidi() {
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xe0,
            'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20,
            (byte) 0x87, 0x40, (byte) 0xff, 0x2f, 0};
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }
}
