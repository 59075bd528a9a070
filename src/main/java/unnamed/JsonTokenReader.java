/*
 * Pull-style JSON tokenizer over a Reader, using an 8192-char buffer and one char of pushback. A
 * stack of scope codes records the position inside each open array or object. peek reads the next
 * token for the top scope and caches its code in peekState until a begin, end, next or skip call
 * consumes it. Token codes are 1 begin array, 2 end array, 3 begin object, 4 end object, 5 name, 6
 * value, 7 null and 8 end of document. Values come back only as text, and errors are IOExceptions
 * that carry a character count.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

public final class JsonTokenReader {
    public final char[] buffer = new char[8192];
    public int bufferLimit;
    public int bufferPos;
    /**
     * Counts characters taken from the buffer; it is used only in error messages, and a
     * pushed-back char is not counted twice.
     */
    public long charCount;
    /**
     * Holds one pushed-back char, or -1 for none; read returns it before touching the buffer.
     */
    public int peekedChar = -1;
    public final Reader reader;
    /**
     * Scope codes are 1 empty array, 2 array after an element, 3 empty object, 4 name awaiting a
     * colon, 5 object after a value, 6 empty document and 7 document after its value;
     * stack[stackSize] is the current scope.
     */
    public int[] stack = new int[32];
    public int stackSize;
    /**
     * 0 means no token is cached, so the next peek reads from the stream.
     */
    public int peekState = 0;
    public final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Holds the text of the last name or value read; it stays valid only until the next peek reads
     * a new token.
     */
    public String stringValue;

    public JsonTokenReader(Reader reader) {
        this.reader = reader;
        // bottom scope: empty document
        this.stack[0] = 6;
    }

    /**
     * expect runs first, so a mismatched close throws before the stack is popped.
     */
    public final void endArray() throws IOException {
        expect(2, "]");
        this.stackSize--;
    }

    public final void endObject() throws IOException {
        expect(4, "}");
        this.stackSize--;
    }

    /**
     * Clearing peekState marks the token consumed, so the next peek reads a new token from the
     * stream.
     */
    public final void expect(int i, String str) throws IOException {
        if (peek() != i) {
            throw syntaxError("esperava ".concat(str));
        }
        this.peekState = 0;
    }

    public final String nextName() throws IOException {
        expect(5, "nome de campo");
        return this.stringValue;
    }

    public final String nextQuotedString() throws IOException {
        this.stringBuilder.setLength(0);
        while (this.stringBuilder.length() < 1000000) {
            int read = read();
            if (read == -1) {
                throw syntaxError("texto sem fim");
            }
            if (read == 34) {
                return this.stringBuilder.toString();
            }
            if (read != 92) {
                this.stringBuilder.append((char) read);
                continue;
            }
            int escaped = read();
            if (escaped == 34 || escaped == 47 || escaped == 92) {
                this.stringBuilder.append((char) escaped);
            } else if (escaped == 98) {
                this.stringBuilder.append('\b');
            } else if (escaped == 102) {
                this.stringBuilder.append('\f');
            } else if (escaped == 110) {
                this.stringBuilder.append('\n');
            } else if (escaped == 114) {
                this.stringBuilder.append('\r');
            } else if (escaped == 116) {
                this.stringBuilder.append('\t');
            } else if (escaped == 117) {
                int i = 0;
                for (int i2 = 0; i2 < 4; i2++) {
                    int digit = Character.digit(read(), 16);
                    if (digit < 0) {
                        throw syntaxError("\\u inválido");
                    }
                    i = (i * 16) + digit;
                }
                this.stringBuilder.append((char) i);
            } else {
                throw syntaxError("escape inválido");
            }
        }
        throw syntaxError("texto grande demais");
    }

    /**
     * False at the end of an array, an object or the document; because it calls peek, it may read
     * input and throw.
     */
    public final boolean hasNext() throws IOException {
        int peek = peek();
        return (peek == 2 || peek == 4 || peek == 8) ? false : true;
    }

    /**
     * Skips only space, LF, CR and tab; end of input comes back as -1.
     */
    public final int nextNonWhitespace() throws IOException {
        while (true) {
            int read = read();
            if (read != 32 && read != 10 && read != 13 && read != 9) {
                return read;
            }
        }
    }

    /**
     * Accepts a string, number, boolean or null token; null yields Java null, and every other
     * value yields its text, so 12 and "12" look the same.
     */
    public final String nextValueString() throws IOException {
        int peek = peek();
        if (peek != 6 && peek != 7) {
            throw syntaxError("esperava um valor simples");
        }
        this.peekState = 0;
        if (peek == 7) {
            return null;
        }
        return this.stringValue;
    }

    public final int peek() throws IOException {
        int peekUnquoted;
        int i = this.peekState;
        if (i != 0) {
            return i;
        }
        // Each branch reads the separator that JSON requires at this point and updates the scope,
        // so the next peek knows what came before.
        switch (this.stack[this.stackSize]) {
            case 1:
                // In an empty array, ']' closes it at once; any other char is pushed back so
                // peekUnquoted reads it as the first element.
                int nextNonWhitespace = nextNonWhitespace();
                if (nextNonWhitespace == 93) {
                    this.peekState = 2;
                    return 2;
                }
                if (nextNonWhitespace != -1) {
                    this.peekedChar = nextNonWhitespace;
                }
                this.stack[this.stackSize] = 2;
                peekUnquoted = peekUnquoted();
                break;
            case 2:
                // After an element only ']' or ',' may follow. In "[1,]" the ']' reaches
                // peekUnquoted as an empty literal and is rejected there.
                int nextNonWhitespace2 = nextNonWhitespace();
                if (nextNonWhitespace2 == 93) {
                    this.peekState = 2;
                    return 2;
                }
                if (nextNonWhitespace2 == 44) {
                    peekUnquoted = peekUnquoted();
                    break;
                } else {
                    throw syntaxError("esperava , ou ]");
                }
            case 3:
            case 5:
                // '}' is checked before the comma, so in a non-empty object a trailing ",}" fails
                // at the name check.
                int nextNonWhitespace3 = nextNonWhitespace();
                if (nextNonWhitespace3 == 125) {
                    this.peekState = 4;
                    return 4;
                }
                if (this.stack[this.stackSize] == 5) {
                    if (nextNonWhitespace3 == 44) {
                        nextNonWhitespace3 = nextNonWhitespace();
                    } else {
                        throw syntaxError("esperava , ou }");
                    }
                }
                if (nextNonWhitespace3 == 34) {
                    this.stringValue = nextQuotedString();
                    // Scope 4 makes the next peek require the colon.
                    this.stack[this.stackSize] = 4;
                    this.peekState = 5;
                    return 5;
                }
                throw syntaxError("esperava nome de campo");
            case 4:
                if (nextNonWhitespace() == 58) {
                    // Scope 5 makes the following peek require ',' or '}'.
                    this.stack[this.stackSize] = 5;
                    peekUnquoted = peekUnquoted();
                    break;
                } else {
                    throw syntaxError("esperava :");
                }
            case 6:
                // Input that is empty or only whitespace gives code 8 instead of an error.
                int nextNonWhitespace4 = nextNonWhitespace();
                if (nextNonWhitespace4 == -1) {
                    this.peekState = 8;
                    return 8;
                }
                if (nextNonWhitespace4 != -1) {
                    this.peekedChar = nextNonWhitespace4;
                }
                this.stack[this.stackSize] = 7;
                peekUnquoted = peekUnquoted();
                break;
            default:
                // After the top-level value only whitespace may follow; anything else throws.
                if (nextNonWhitespace() == -1) {
                    this.peekState = 8;
                    return 8;
                }
                throw syntaxError("sobrou conteúdo depois do fim");
        }
        this.peekState = peekUnquoted;
        return peekUnquoted;
    }

    /**
     * Reads the start of a value: a quoted string, '[', '{', or an unquoted literal that runs to a
     * delimiter or whitespace. A literal must be null, true, false or a number, which is checked
     * by hand: "-1.5e+3" passes, while "1.", "+1" and ".5" throw.
     */
    public final int peekUnquoted() throws IOException {
        int nextNonWhitespace = nextNonWhitespace();
        if (nextNonWhitespace == -1) {
            throw syntaxError("fim inesperado");
        }
        if (nextNonWhitespace == 34) {
            this.stringValue = nextQuotedString();
            return 6;
        } else if (nextNonWhitespace == 91) {
            return 1;
        } else {
            if (nextNonWhitespace == 123) {
                return 3;
            }
            this.stringBuilder.setLength(0);
            while (true) {
                // A literal may end at end of input, which lets a document be a bare number.
                if (nextNonWhitespace == -1) {
                    break;
                } else if (nextNonWhitespace == 44 || nextNonWhitespace == 93 || nextNonWhitespace == 125 || nextNonWhitespace == 58 || nextNonWhitespace == 32 || nextNonWhitespace == 10 || nextNonWhitespace == 13 || nextNonWhitespace == 9) {
                    break;
                } else if (this.stringBuilder.length() >= 1000000) {
                    throw syntaxError("valor grande demais");
                } else {
                    this.stringBuilder.append((char) nextNonWhitespace);
                    nextNonWhitespace = read();
                }
            }
            // The delimiter that ended the literal is pushed back so the enclosing scope can read
            // it.
            if (nextNonWhitespace != -1) {
                this.peekedChar = nextNonWhitespace;
            }
            String sb = this.stringBuilder.toString();
            if (sb.equals("null")) {
                return 7;
            }
            // anything other than true/false must be a valid number
            if (!sb.equals("true") && !sb.equals("false")) {
                int length = sb.length();
                int start = (length <= 0 || sb.charAt(0) != '-') ? 0 : 1;
                int i = start;
                while (i < length && sb.charAt(i) >= '0' && sb.charAt(i) <= '9') {
                    i++;
                }
                if (i == start) {
                    throw syntaxError("valor inválido");
                }
                if (i < length && sb.charAt(i) == '.') {
                    i++;
                    int fractionStart = i;
                    while (i < length && sb.charAt(i) >= '0' && sb.charAt(i) <= '9') {
                        i++;
                    }
                    if (i == fractionStart) {
                        throw syntaxError("valor inválido");
                    }
                }
                if (i < length && (sb.charAt(i) == 'e' || sb.charAt(i) == 'E')) {
                    int i2 = i + 1;
                    // The exponent sign is optional, but at least one digit must follow it.
                    if (i2 < length && (sb.charAt(i2) == '+' || sb.charAt(i2) == '-')) {
                        i2 = i + 2;
                    }
                    i = i2;
                    while (i < length && sb.charAt(i) >= '0' && sb.charAt(i) <= '9') {
                        i++;
                    }
                    if (i == i2) {
                        throw syntaxError("valor inválido");
                    }
                }
                if (i != length) {
                    throw syntaxError("valor inválido");
                }
            }
            this.stringValue = sb;
            return 6;
        }
    }

    /**
     * Returns the pushed-back char first, then refills the buffer when it is used up; a
     * non-positive count from the Reader is treated as end of input.
     */
    public final int read() throws IOException {
        int i = this.peekedChar;
        if (i != -1) {
            this.peekedChar = -1;
            return i;
        }
        if (this.bufferPos == this.bufferLimit) {
            int read = this.reader.read(this.buffer, 0, this.buffer.length);
            this.bufferLimit = read;
            this.bufferPos = 0;
            if (read <= 0) {
                this.bufferLimit = 0;
                return -1;
            }
        }
        this.charCount++;
        char[] cArr = this.buffer;
        int i2 = this.bufferPos;
        this.bufferPos = i2 + 1;
        return cArr[i2];
    }

    /**
     * Consumes one whole value, nested arrays and objects included, by tracking depth: each begin
     * adds one, each end subtracts one, and the loop stops back at 0. Called right after nextName,
     * it skips that field's value; names inside skipped objects are consumed as tokens.
     */
    public final void skipValue() throws IOException {
        int i = 0;
        do {
            int peek = peek();
            if (peek != 1) {
                if (peek == 2) {
                    endArray();
                    i--;
                } else if (peek != 3) {
                    if (peek == 4) {
                        endObject();
                        i--;
                    } else if (peek == 5) {
                        nextName();
                    } else if (peek != 6 && peek != 7) {
                        throw syntaxError("fim inesperado");
                    } else {
                        nextValueString();
                    }
                } else {
                    beginObject();
                    i++;
                }
            } else {
                beginArray();
                i++;
            }
        } while (i > 0);
    }

    public final boolean isBeginArray() throws IOException {
        return peek() == 1;
    }

    public final boolean isBeginObject() throws IOException {
        return peek() == 3;
    }

    public final boolean isPrimitiveValue() throws IOException {
        int peek = peek();
        return peek == 6 || peek == 7;
    }

    /**
     * The pushed scope starts as empty (1 or 3), so the first peek inside accepts an immediate
     * close.
     */
    public final void beginArray() throws IOException {
        expect(1, "[");
        push(1);
    }

    public final void beginObject() throws IOException {
        expect(3, "{");
        push(3);
    }

    /**
     * Returns the exception for the caller to throw; the messages are in Portuguese and use
     * charCount as the position.
     */
    public final IOException syntaxError(String str) {
        StringBuilder sb = new StringBuilder("JSON inválido perto do caractere ");
        sb.append(this.charCount);
        sb.append(": ");
        sb.append(str);
        return new IOException(sb.toString());
    }

    /**
     * Nesting is capped at 511 scopes above the document scope. The array doubles from 32 just
     * before a write would go past its end.
     */
    public final void push(int i) throws IOException {
        if (this.stackSize + 1 >= 512) {
            throw syntaxError("aninhamento demais");
        }
        int[] iArr = this.stack;
        if (iArr.length == this.stackSize + 1) {
            this.stack = Arrays.copyOf(iArr, iArr.length * 2);
        }
        int[] iArr2 = this.stack;
        int i2 = this.stackSize + 1;
        this.stackSize = i2;
        iArr2[i2] = i;
    }
}
