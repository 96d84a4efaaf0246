/**
 * Holds buffers, counters and table state for bit-level decoding: a 64-bit bitBuffer, a 1000-byte
 * window and a 1000-byte output buffer, and parallel 31-entry tables. The only methods are the
 * constructor, which stores the canvas, and reset. Because reset changes nothing, every field
 * keeps its value between uses.
 */
public class Decoder {
	GameCanvas game;	// game canvas reference
	public final int maxBits = 15;
	public final int smallBits = 2;
	public final int largeBits = 11;
	public final int unitBits = 1;
	int bitPos;
	int symbolCount;
	boolean eof;
	int readPos;
	/**
	 * Has 15 entries, the same count as maxBits.
	 */
	byte lengths[] = new byte[15];
	byte lastByte;
	byte window[] = new byte[1000];
	int windowPos;
	int copyLen;
	int copyDist;
	int tableIndex;
	long bitBuffer;
	int lengths_base[] = {
		1, 3, 2, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 3,
		3, 3, 5, 6
	};
	int bitsLeft;
	class Node {
		int depth;
		int count;
		int symbol;
		int code;
		int length;
		int weight;
	}

	class Token {
		int kind;
		int start;
		int end;
		String text;
		String label;
	}

	char charBuf[] = new char[20];
	byte codeBuf[] = new byte[500];
	int level;
	int counts[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * tables, lengthTable and offsetTable all hold 31 entries, so one index can address all three.
	 */
	Node tables[] = new Node[31];
	int offset;
	int restLen;
	Token entries[] = new Token[5];
	int tableSize;
	int blockLen;
	int hold;
	int fill;
	int limit;
	int extra;
	int outLimit;
	byte outBuf[] = new byte[1000];
	int outPos;
	int depth;
	int lengthTable[] = new int[31];
	int offsetTable[] = new int[31];
	int numCodes;
	int hCount;
	int kOffset;
	int zeroCount;
	int gotoCount;
	int newCount;
	int screenId;
	int cursor;
	int index;
	int jumps;
	int total;
	int charCounts[] = new int[4];
	int marks;

	public Decoder(GameCanvas game1) {
		game = game1;
	}

	void reset() {
	}
}
