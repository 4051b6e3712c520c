/*
 * Interprets a byte-coded program whose operands are mostly unsigned slot numbers into an int
 * register array: run fetches an opcode, decodes its operand bytes inline and loops until a return
 * or METHOD_END. Loader opcodes first build the slot-type tables, type records and class
 * definitions that later opcodes index. Calls pass through invoke, which saves the caller in a
 * pooled Frame, and popFrame, which restores it; dispatchEvent drives handler lists from a Batch
 * the same way. Heap objects are int handles, with 0 as null, and native opcodes share ip with the
 * static Interpreter.pc cursor.
 */
package unnamed;

import java.util.Calendar;

/**
 * All decoding state lives in instance fields rather than in method locals, so the helper methods
 * and the native opcode blocks, which reach this object through Interpreter.data, read and move
 * the same ip, code and locals.
 */
public final class BytecodeVm {
    /**
     * Class definitions indexed by each ClassDef's own index byte; entry 0 is an empty root whose
     * index 0 ends the superIndex walks in findMethod and isSubtype.
     */
    public ClassDef[] classes;
    /**
     * Type records built by opcode 8; entry 0 is a fixed record with kind 8 and refId 0, so real
     * records start at 1 and a typeId operand indexes this array directly.
     */
    public TypeInfo[] typeInfos;

    /**
     * Per-method slot-type tables from opcode 1, shared by reference between every Layout and
     * locals set that names the same table number; entry 0 is an empty table.
     */
    private byte[][] typeTables;

    /**
     * Layout of the executing method; the relative jumps add its codeStart to their targets, and
     * invoke saves it into the caller's Frame.
     */
    private Layout currentMethod;
    /**
     * Bytes being executed; run, JMP_FAR, invoke and popFrame set it together with methodId so it
     * is the block codeBlocks[methodId].
     */
    public byte[] code;
    /**
     * Declared type code of each local slot; CAST, LOAD_CONST, BOX_REF and the isinstance opcodes
     * branch on a slot's entry here, so it must stay paired with locals.
     */
    public byte[] localTypes;
    /**
     * Register file of the executing method; nearly every operand byte indexes it after masking
     * with 0xff, so slots 0 to 255 can be named.
     */
    public int[] locals;

    /**
     * Pool of reusable call frames, 64 at construction and extended by 32 in invoke when full;
     * entries at index frameCount and above are free.
     */
    public Frame[] frames;
    /**
     * Number of frames in use; 0 means the outermost method is running, which RETURN_VOID treats
     * as the end of run.
     */
    public int frameCount;

    /**
     * Code arrays indexed by a Layout's classId; invoke, popFrame and JMP_FAR select the active
     * one from here.
     */
    public byte[][] codeBlocks;
    /**
     * Block index that METHOD_BEGIN records as its Layout's classId and METHOD_END clears from
     * codeBlocks.
     */
    public int codeIndex;

    /**
     * Declared before the three alias fields below; Java runs field initializers in declaration
     * order, so heap exists when they read its arrays.
     */
    public Heap heap = new Heap(this);

    /**
     * Aliases of the heap's arrays taken once at construction, referring to whatever arrays heap
     * held then. heapInts holds instance slots, heapArrays array payloads, heapObjects native
     * elements and Ref wrappers, each indexed by handle.
     */
    public int[][] heapInts = this.heap.ints;
    public Object[] heapArrays = this.heap.arrays;
    public Object[] heapObjects = this.heap.objects;

    /**
     * Code array that held the most recent CONST_POOL; LOAD_CONST_DATA and decodeValue read
     * constants from it even after code has moved to another block.
     */
    private byte[] savedCode;
    /**
     * Offset of the first pool byte in savedCode; constant offsets in LOAD_CONST_DATA and in
     * reference-array constants are relative to it.
     */
    private int codeStart;

    /**
     * Class and method bytes stored by METHOD_BEGIN; nothing in this class reads them afterwards.
     */
    public int mainClass;
    public int mainMethod;

    /**
     * Index into codeBlocks of the active block; popFrame recomputes it from the restored layout.
     */
    public int methodId;

    /**
     * Position of the last byte consumed, not of the next one: every read is code[++ip], so jumps
     * and invoke store their target minus one.
     */
    public int ip;
    /**
     * Scratch fields for the decoded operands of the current instruction; each case writes the
     * ones it uses before reading them, so their values between instructions carry no meaning.
     */
    private int opcode;
    private int branchTarget;
    private int destIndex;
    private int srcIndex;
    private int fieldIndex;
    private int objRef;
    private int value;
    private int destSlot;
    private int leftSlot;
    private int rightSlot;
    private int receiver;
    private byte typeCode;
    private byte subType;
    private byte refType;
    private byte typeId;

    /**
     * Preallocates 64 frames so the first calls need no allocation, and publishes this instance in
     * the static Interpreter.data, through which the native opcode blocks and Interpreter helpers
     * reach ip, code and locals; constructing another BytecodeVm replaces it there.
     */
    public BytecodeVm() {
        frames = new Frame[64];
        int i = 63;
        while (i >= 0) {
            frames[i] = new Frame();
            i--;
        }
        Interpreter.data = this;
    }

    /**
     * Executes from the byte after startIp in block method until a return ends the outermost or
     * event frame, METHOD_END is reached, or an exception escapes; every normal exit returns true.
     * startIp is stored as ip, so a caller wanting the opcode at offset n passes n - 1, as
     * dispatchEvent does after invoke.
     */
    public final boolean run(int method, int startIp) {
        this.methodId = method;
        this.ip = startIp;
        this.code = this.codeBlocks[this.methodId];
        while (true) {
            // Pre-increment leaves ip on the opcode byte; each case then reads its operands with
            // ++ip and finishes with ip on its last operand.
            this.opcode = this.code[++this.ip];
            switch (this.opcode) {
                // Layout: a skipped 2-byte field, a 2-byte table count, then per table a slot
                // count byte and (type, run length) pairs. Example: slot count 5 with pairs (1,3)
                // and (16,2) gives slots 1 to 3 type 1 and slots 4 and 5 type 16, slot 0 being set
                // separately. Must come before DEFINE_CLASSES and METHOD_BEGIN, which look tables
                // up by number.
                case 1: { // TYPE_TABLES
                    // The first short is read only to move ip past it.
                    this.readShort();
                    int tableCount = this.readShort();
                    // One extra entry so table numbers can start at 1 and index directly, with 0
                    // mapping to an empty table.
                    this.typeTables = new byte[tableCount + 1][];
                    this.typeTables[0] = new byte[0];
                    for (int i = 1; i <= tableCount; i++) {
                        int slotCount = this.code[++this.ip] & 0xff;
                        // Tables hold slotCount + 1 entries because slot 0 is reserved outside the
                        // run-length data.
                        this.typeTables[i] = new byte[slotCount + 1];
                        // slot 0 is typed as an object reference
                        this.typeTables[i][0] = 16;
                        int runLength;
                        // run-length encoded: (type, count) pairs fill slots 1..slotCount
                        for (int pos = 0; pos < slotCount; pos += runLength) {
                            byte slotType = this.code[++this.ip];
                            runLength = this.code[++this.ip] & 0xff;
                            // Fills slots pos+1 through pos+runLength counting down, and the outer
                            // loop then advances pos by the same run; runs adding up past
                            // slotCount would index past the table and throw
                            // ArrayIndexOutOfBoundsException.
                            for (int s = pos + runLength; s > pos; s--) {
                                this.typeTables[i][s] = slotType;
                            }
                        }
                    }
                    break;
                }

                // Operands: method name id, receiver slot, then one caller slot per callee
                // argument. The method is chosen from the receiver's runtime class through
                // findMethod, so a subclass override wins over the superclass entry. The callee
                // gets a fresh locals array sized from its type table, with the receiver in slot
                // 0.
                case 2: { // INVOKE_VIRTUAL
                    this.subType = this.code[++this.ip];
                    this.receiver = this.locals[this.code[++this.ip] & 0xff];
                    Layout virtualMethod = this.findMethod(this.heap.instanceRefs[this.receiver].type, this.subType);
                    int[] virtualLocals = new int[virtualMethod.localTypes.length];
                    virtualLocals[0] = this.receiver;

                    // The argument count is not encoded; it comes from the callee's argSlots
                    // length. Example: argSlots {1, 2} and operand bytes 5, 7 set callee slot 1
                    // from caller slot 5 and callee slot 2 from caller slot 7.
                    for (int arg = 0; arg < virtualMethod.argSlots.length; arg++) {
                        virtualLocals[virtualMethod.argSlots[arg]] = this.locals[this.code[++this.ip] & 0xff];
                    }
                    // invoke saves ip on the last argument byte; if the callee ends with RETURN,
                    // the next caller byte is read then as the destination slot, so
                    // value-returning calls carry one more operand than this loop consumes.
                    this.invoke(virtualLocals, virtualMethod);
                    break;
                }

                // Same encoding as INVOKE_VIRTUAL, but the search starts at the superclass of the
                // class owning the executing method, not at the receiver's class, so it reaches
                // the overridden version even when the receiver is a subclass.
                case 3: { // INVOKE_SUPER
                    this.subType = this.code[++this.ip];
                    this.receiver = this.locals[this.code[++this.ip] & 0xff];
                    Layout superMethod = this.findMethod(this.classes[this.currentMethod.owner].superIndex, this.subType);
                    int[] superLocals = new int[superMethod.localTypes.length];
                    superLocals[0] = this.receiver;

                    for (int arg = 0; arg < superMethod.argSlots.length; arg++) {
                        superLocals[superMethod.argSlots[arg]] = this.locals[this.code[++this.ip] & 0xff];
                    }
                    this.invoke(superLocals, superMethod);
                    break;
                }

                // Operands: class index, method index, then argument slots. The method comes
                // straight from the class's methods table with no hierarchy walk, and there is no
                // receiver, so slot 0 of the new locals keeps Java's default 0 unless an argSlot
                // names it.
                case 4: { // INVOKE_STATIC
                    this.typeCode = this.code[++this.ip];
                    this.subType = this.code[++this.ip];
                    Layout invokeMethod = this.classes[this.typeCode].methods[this.subType & 0xff];
                    int[] invokeLocals = new int[invokeMethod.localTypes.length];

                    for (int arg = 0; arg < invokeMethod.argSlots.length; arg++) {
                        invokeLocals[invokeMethod.argSlots[arg]] = this.locals[this.code[++this.ip] & 0xff];
                    }
                    this.invoke(invokeLocals, invokeMethod);
                    break;
                }

                // Reads every class record in order: id, a skipped short, index, superclass index,
                // name bytes, static fields, static methods, instance slots and virtual methods.
                // Each class is stored at its own index byte rather than at the loop counter. Its
                // instance layout extends the one read from classes[superIndex], so a superclass
                // must appear earlier in the stream than its subclasses.
                case 5: { // DEFINE_CLASSES
                    // The leading short is read and discarded.
                    this.readShort();
                    int classCount = this.code[++this.ip] & 0xff;
                    this.classes = new ClassDef[classCount + 1];
                    // Root entry at index 0: superIndex walks stop here, and a class whose
                    // superIndex is 0 starts its slots after the root's slot count.
                    this.classes[0] = new ClassDef();
                    this.classes[0].index = 0;

                    for (int i = 1; i <= classCount; i++) {
                        ClassDef newClass;
                        (newClass = new ClassDef()).classId = (short)(this.code[++this.ip] & 0xff);
                        this.readShort();
                        newClass.index = this.code[++this.ip];
                        newClass.superIndex = this.code[++this.ip];

                        int j;
                        // The name is copied as raw bytes, and ip is advanced past them by hand
                        // because arraycopy does not move it.
                        newClass.nameLength = (short)(this.code[++this.ip] & 0xff);
                        newClass.name = new byte[newClass.nameLength];
                        System.arraycopy(this.code, this.ip + 1, newClass.name, 0, newClass.nameLength);
                        this.ip += newClass.nameLength;
                        newClass.fieldCount = (short)(this.code[++this.ip] & 0xff);
                        // Static fields: one (type, slot) byte pair each; fieldValues holds their
                        // runtime values for STATIC_LOAD and STATIC_STORE, starting at Java's
                        // default 0.
                        newClass.fieldTypes = new byte[newClass.fieldCount];
                        newClass.fieldSlots = new byte[newClass.fieldCount];
                        newClass.fieldValues = new int[newClass.fieldCount];

                        for (j = 0; j < newClass.fieldCount; j++) {
                            newClass.fieldTypes[j] = this.code[++this.ip];
                            newClass.fieldSlots[j] = this.code[++this.ip];
                        }

                        Layout layout;
                        int methodIndex;
                        newClass.methodCount = (short)(this.code[++this.ip] & 0xff);
                        // Sized methodCount + 1 and filled at the index byte each record names, so
                        // indices may be sparse and unnamed positions stay null.
                        newClass.methods = new Layout[newClass.methodCount + 1];

                        for (j = 0; j < newClass.methodCount; j++) {
                            (layout = new Layout()).classId = newClass.classId;
                            layout.owner = newClass.index;
                            // Each method record: index byte, 2-byte code start, 2-byte type table
                            // number, argument count, then that many slot bytes.
                            methodIndex = this.code[++this.ip] & 0xff;
                            // codeStart is an offset into codeBlocks[classId]; invoke selects that
                            // block from this Layout's classId and starts one byte before it.
                            layout.codeStart = this.readShort();
                            int typeTable = this.readShort();
                            layout.localTypes = this.typeTables[typeTable];
                            int argCount = this.code[++this.ip] & 0xff;
                            layout.argSlots = new byte[argCount];
                            System.arraycopy(this.code, this.ip + 1, layout.argSlots, 0, argCount);
                            this.ip += argCount;
                            newClass.methods[methodIndex] = layout;
                        }

                        // Instance slots continue after the superclass's. Example: a superclass
                        // with 3 slots and a count byte of 2 gives slotCount 5, slots 0 to 2
                        // copied from the superclass and 3 to 4 read here.
                        int fieldStart = this.classes[newClass.superIndex].slotCount;
                        newClass.slotCount = (short)(fieldStart + (this.code[++this.ip] & 0xff));
                        newClass.slotTypes = new byte[newClass.slotCount];
                        newClass.slotRefs = new byte[newClass.slotCount];

                        if (fieldStart > 0) {
                            System.arraycopy(this.classes[newClass.superIndex].slotTypes, 0, newClass.slotTypes, 0, fieldStart);
                            System.arraycopy(this.classes[newClass.superIndex].slotRefs, 0, newClass.slotRefs, 0, fieldStart);
                        }

                        // Each own slot is a (type, ref) byte pair.
                        for (j = fieldStart; j < newClass.slotCount; j++) {
                            newClass.slotTypes[j] = this.code[++this.ip];
                            newClass.slotRefs[j] = this.code[++this.ip];
                        }

                        // Virtual methods carry a name id instead of an index; findMethod matches
                        // on it, scanning this array from its end.
                        newClass.virtualCount = (short)(this.code[++this.ip] & 0xff);
                        newClass.virtualMethods = new Layout[newClass.virtualCount];

                        for (j = 0; j < newClass.virtualCount; j++) {
                            (layout = new Layout()).classId = newClass.classId;
                            layout.owner = newClass.index;
                            layout.nameId = this.code[++this.ip];
                            layout.codeStart = this.readShort();
                            int typeTable = this.readShort();
                            layout.localTypes = this.typeTables[typeTable];
                            int argCount = this.code[++this.ip] & 0xff;
                            layout.argSlots = new byte[argCount];
                            System.arraycopy(this.code, this.ip + 1, layout.argSlots, 0, argCount);
                            this.ip += argCount;
                            newClass.virtualMethods[j] = layout;
                        }
                        // The index byte must lie within the classCount + 1 entries reserved
                        // above; an index of 0 would replace the root.
                        this.classes[newClass.index] = newClass;
                    }
                    break;
                }

                // Opcodes 6 and 7 take no operands and do nothing.
                case 6:
                case 7:
                    break;

                // Builds typeInfos from a skipped short, a 2-byte count and one (kind, refId,
                // dims) byte triple per record. Array opcodes, casts and decodeValue look records
                // up by a typeId byte, so this must precede them in the stream.
                case 8: { // TYPE_TABLE
                    this.readShort();
                    int typeCount = this.readShort();
                    this.typeInfos = new TypeInfo[typeCount + 1];
                    this.typeInfos[0] = new TypeInfo();
                    this.typeInfos[0].kind = 8;
                    this.typeInfos[0].refId = 0;

                    for (int i = 1; i <= typeCount; i++) {
                        TypeInfo type;
                        (type = new TypeInfo()).kind = this.code[++this.ip];
                        type.refId = this.code[++this.ip];
                        type.dims = this.code[++this.ip];
                        this.typeInfos[i] = type;
                    }
                    break;
                }

                // Reads the result from the callee's slot before popFrame swaps locals back, then
                // reads the caller's destination slot from the byte after the call's operands.
                case 9: // RETURN
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.popFrame();

                    // When the callee was started by dispatchEvent, the restored state is its
                    // placeholder Layout, whose ip invoke set to codeStart - 1; a codeStart of 0
                    // makes it -1, so the handler's run ends here instead of reading a destination
                    // byte.
                    if (this.ip < 0) {
                        return true;
                    }

                    this.locals[this.code[++this.ip] & 0xff] = this.value;
                    break;

                case 10: // RETURN_VOID
                    // With no saved frame the outermost method is finishing, so run simply exits;
                    // otherwise the caller resumes on the call's last argument byte and no
                    // destination byte is read.
                    if (this.frameCount == 0) {
                        return true;
                    }
                    this.popFrame();

                    if (this.ip < 0) {
                        return true;
                    }
                    break;

                // Three-operand form shared by the binary opcodes: destination, left and right
                // slot. Java int arithmetic wraps on overflow, so 2147483647 + 1 gives
                // -2147483648.
                case 14: // ADD
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] + this.locals[this.rightSlot];
                    break;

                case 15: // SUB
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] - this.locals[this.rightSlot];
                    break;

                case 16: // MUL
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] * this.locals[this.rightSlot];
                    break;

                // Java remainder keeps the sign of the dividend, so -7 % 3 is -1. A zero divisor
                // throws ArithmeticException out of run.
                case 17: // MOD
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] % this.locals[this.rightSlot];
                    break;

                // Truncates toward zero, so -7 / 2 is -3, and throws ArithmeticException on a zero
                // divisor.
                case 18: // DIV
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] / this.locals[this.rightSlot];
                    break;

                // Single-operand in-place update of a slot; wraps like ADD.
                case 19: // INC
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot]++;
                    break;

                case 20: // DEC
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot]--;
                    break;

                case 21: // AND
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] & this.locals[this.rightSlot];
                    break;

                case 22: // OR
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] | this.locals[this.rightSlot];
                    break;

                case 23: // XOR
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] ^ this.locals[this.rightSlot];
                    break;

                // Bitwise complement: 5 becomes -6.
                case 24: // NOT
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.locals[this.destIndex] = ~this.locals[this.srcIndex];
                    break;

                // Java uses only the low five bits of the shift count, so a count of 33 shifts by
                // 1.
                case 25: // SHL
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] << this.locals[this.rightSlot];
                    break;

                // Arithmetic shift keeps the sign: -8 >> 1 is -4, while USHR below fills with
                // zeros and gives 2147483644.
                case 26: // SHR
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] >> this.locals[this.rightSlot];
                    break;

                case 27: // USHR
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] >>> this.locals[this.rightSlot];
                    break;

                // Same bitwise operation as AND; on the 0 or 1 values the comparison opcodes write
                // it gives the logical result, and both sides are already evaluated.
                case 28: // LOGICAL_AND
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] & this.locals[this.rightSlot];
                    break;

                case 29: // LOGICAL_OR
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = this.locals[this.leftSlot] | this.locals[this.rightSlot];
                    break;

                case 30:
                    break;

                // Flips the lowest bit, which negates 0 and 1 from the comparison opcodes; other
                // values only have bit 0 toggled, so 2 becomes 3.
                case 31: // LOGICAL_NOT
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.locals[this.destIndex] = this.locals[this.srcIndex] ^ 1;
                    break;

                // Comparisons write 1 or 0, the truth values JMP_IF, JMP_IF_NOT and LOGICAL_NOT
                // work on.
                case 32: // LT
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] < this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                case 33: // GT
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] > this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                // On slots holding handles this compares handle numbers; REF_EQ compares through
                // Ref.sameRef instead.
                case 34: // EQ
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] == this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                case 35: // NEQ
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] != this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                case 36: // LTE
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] <= this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                case 37: // GTE
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    this.locals[this.destSlot] = (this.locals[this.leftSlot] >= this.locals[this.rightSlot]) ? 1 : 0;
                    break;

                // Copies a slot value, handles included, so both slots then name the same heap
                // object.
                case 38: // MOV
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.locals[this.destIndex] = this.locals[this.srcIndex];
                    break;

                // Converts by the destination slot's declared type, not by an operand: type 1
                // copies, 3 keeps the low 16 bits unsigned, 4 the low 8 bits signed, 5 the low 16
                // bits signed. Example: 70000 becomes 4464 for type 3, and 300 becomes 44 for type
                // 4. Other destination types leave the slot unchanged.
                case 39: // CAST
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    switch (this.localTypes[this.destIndex]) {
                        case 1 -> this.locals[this.destIndex] = this.value;
                        case 3 -> this.locals[this.destIndex] = (char) this.value;
                        case 4 -> this.locals[this.destIndex] = (byte) this.value;
                        case 5 -> this.locals[this.destIndex] = (short) this.value;
                    }
                    break;

                // Shared body for both opcodes; the stored opcode picks the test, and each writes
                // 0 or 1, so NOT_ZERO turns any nonzero value such as 7 into 1.
                case 40: // IS_ZERO
                case 41: // NOT_ZERO
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    if (this.opcode == 40) {
                        this.locals[this.destIndex] = this.value == 0 ? 1 : 0;
                    } else {
                        this.locals[this.destIndex] = this.value != 0 ? 1 : 0;
                    }
                    break;

                // The target is a 2-byte offset from the current method's codeStart, and one is
                // subtracted because the loop pre-increments before fetching. Example: codeStart
                // 100 and target 5 leave ip at 104, so the next opcode comes from 105.
                case 42: // JMP
                    this.branchTarget = (this.code[++this.ip] & 0xff) << 8 | this.code[++this.ip] & 0xff;
                    this.ip = this.currentMethod.codeStart + this.branchTarget - 1;
                    break;

                // Switches to another code block at an absolute 2-byte position without touching
                // currentMethod or the frames, so later relative jumps still add the old method's
                // codeStart.
                case 43: // JMP_FAR
                    this.methodId = this.code[++this.ip] & 0xff;
                    this.ip = ((this.code[++this.ip] & 0xff) << 8 | this.code[++this.ip] & 0xff) - 1;
                    this.code = this.codeBlocks[this.methodId];
                    break;

                // Operand order is target first, then the condition slot; all three bytes are
                // consumed whether or not the jump is taken.
                case 44: // JMP_IF
                    this.branchTarget = (this.code[++this.ip] & 0xff) << 8 | this.code[++this.ip] & 0xff;
                    if (this.locals[this.code[++this.ip] & 0xff] != 0) {
                        this.ip = this.currentMethod.codeStart + this.branchTarget - 1;
                    }
                    break;

                // Jumps when the condition slot holds 0, the complement of JMP_IF, with the same
                // operand layout.
                case 45: // JMP_IF_NOT
                    this.branchTarget = (this.code[++this.ip] & 0xff) << 8 | this.code[++this.ip] & 0xff;
                    if (this.locals[this.code[++this.ip] & 0xff] == 0) {
                        this.ip = this.currentMethod.codeStart + this.branchTarget - 1;
                    }
                    break;

                // Opcodes 46 to 50 consume no operands and do nothing.
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    break;

                // Operands: destination slot, type record number, length slot. A record of kind 1
                // to 5 with at most one dimension gets the matching Java primitive array;
                // references and every multi-dimensional array get an int[] of handles whose
                // entries start at 0. A negative length throws NegativeArraySizeException.
                case 51: { // ALLOC_ARRAY
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.typeId = this.code[++this.ip];
                    int arrayLength = this.locals[this.code[++this.ip] & 0xff];
                    TypeInfo arrayType;
                    // The mask clears the low four bits, so the test passes only for kinds 0 to
                    // 15; kind 16 or a negative byte kind takes the int[] path.
                    if (((arrayType = this.typeInfos[this.typeId]).kind & 0xFFFFFFF0) == 0 && arrayType.dims <= 1) {
                        switch (arrayType.kind) {
                            case 1 -> this.locals[this.destIndex] = this.heap.store(this.typeId, new int[arrayLength]);
                            case 2 -> this.locals[this.destIndex] = this.heap.store(this.typeId, new boolean[arrayLength]);
                            case 3 -> this.locals[this.destIndex] = this.heap.store(this.typeId, new char[arrayLength]);
                            case 4 -> this.locals[this.destIndex] = this.heap.store(this.typeId, new byte[arrayLength]);
                            case 5 -> this.locals[this.destIndex] = this.heap.store(this.typeId, new short[arrayLength]);
                        }
                    } else {
                        this.locals[this.destIndex] = this.heap.store(this.typeId, new int[arrayLength]);
                    }
                    break;
                }

                // Kind and dimension count come from the array's own type record, and one index
                // slot is read per dimension. Example for dims 2: the first index picks a handle
                // from the outer int[], the second reads the element from the inner array.
                // Booleans load as 1 or 0, and kinds outside 1 to 5 read an int handle.
                case 52: { // ARRAY_LOAD
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
                    TypeInfo typeInfo = this.typeInfos[this.typeId = this.heap.arrayRefs[this.value].type];

                    // Each pass replaces value by an inner array handle and reads the next index
                    // slot, stopping with one index left for the final typed read.
                    for (int arrayDims = typeInfo.dims; arrayDims > 1; arrayDims--) {
                        this.value = ((int[])this.heapArrays[this.value])[this.fieldIndex];
                        this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
                    }

                    switch (typeInfo.kind) {
                        case 1 -> this.locals[this.destIndex] = ((int[])this.heapArrays[this.value])[this.fieldIndex];
                        case 2 -> this.locals[this.destIndex] = ((boolean[])this.heapArrays[this.value])[this.fieldIndex] ? 1 : 0;
                        case 3 -> this.locals[this.destIndex] = ((char[])this.heapArrays[this.value])[this.fieldIndex];
                        case 4 -> this.locals[this.destIndex] = ((byte[])this.heapArrays[this.value])[this.fieldIndex];
                        case 5 -> this.locals[this.destIndex] = ((short[])this.heapArrays[this.value])[this.fieldIndex];
                        default -> this.locals[this.destIndex] = ((int[])this.heapArrays[this.value])[this.fieldIndex];
                    }
                    break;
                }

                // Like ARRAY_LOAD, but loadArrayElement takes the dimension count from the
                // instruction and always reads int arrays, so no type record is consulted.
                case 53: // ARRAY_LOAD_INT
                    this.loadArrayElement();
                    break;

                // Operands: array slot, one index slot per dimension, then the value slot last.
                // Primitive kinds narrow the int the way CAST does; reference kinds check the
                // value's type before storing, with handle 0 always accepted.
                case 54: { // ARRAY_STORE
                    this.objRef = this.locals[this.code[++this.ip] & 0xff];
                    this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
                    TypeInfo storeType = this.typeInfos[this.typeId = this.heap.arrayRefs[this.objRef].type];

                    for (int storeDims = storeType.dims; storeDims > 1; storeDims--) {
                        this.objRef = ((int[])this.heapArrays[this.objRef])[this.fieldIndex];
                        this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
                    }

                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    switch (storeType.kind) {
                        case 1 -> ((int[])this.heapArrays[this.objRef])[this.fieldIndex] = this.value;
                        case 2 -> ((boolean[])this.heapArrays[this.objRef])[this.fieldIndex] = (this.value != 0);
                        case 3 -> ((char[])this.heapArrays[this.objRef])[this.fieldIndex] = (char)this.value;
                        case 4 -> ((byte[])this.heapArrays[this.objRef])[this.fieldIndex] = (byte)this.value;
                        case 5 -> ((short[])this.heapArrays[this.objRef])[this.fieldIndex] = (short)this.value;
                        default -> {
                            // Kind 16 values are checked against the class hierarchy through
                            // instanceRefs and isSubtype; other reference kinds through valueRefs
                            // and Interpreter.isCompatible. A mismatch throws ClassCastException
                            // and leaves the array unchanged.
                            if (storeType.kind == 16) {
                                boolean compatible = (this.value == 0 ||
                                                      this.isSubtype(this.heap.instanceRefs[this.value].type, storeType.refId));
                                if (compatible) {
                                    ((int[])this.heapArrays[this.objRef])[this.fieldIndex] = this.value;
                                } else {
                                    throw new ClassCastException();
                                }
                            } else {
                                boolean compatible = (this.value == 0 ||
                                                      Interpreter.isCompatible(this.heap.valueRefs[this.value].type, storeType.refId));
                                if (compatible) {
                                    ((int[])this.heapArrays[this.objRef])[this.fieldIndex] = this.value;
                                } else {
                                    throw new ClassCastException();
                                }
                            }
                        }
                    }
                    break;
                }

                // The dimension count comes from the instruction; storeArrayElement writes into
                // int arrays with no type check.
                case 55: // ARRAY_STORE_INT
                    this.storeArrayElement();
                    break;

                // Arrays that ALLOC_ARRAY stores as int[], with a kind outside 0 to 15 or more
                // than one dimension, are measured as int[]; single-dimension kinds 1 to 5 use the
                // matching primitive array type, and other kinds in 0 to 15 throw
                // NullPointerException.
                case 56: { // ARRAY_LENGTH
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    TypeInfo typeInfo = this.typeInfos[
                        this.typeId = this.heap.arrayRefs[this.value].type];

                    if ((typeInfo.kind & 0xFFFFFFF0) != 0 || typeInfo.dims > 1) {
                        this.locals[this.destIndex] = ((int[])this.heapArrays[this.value]).length;
                    } else {
                        switch (typeInfo.kind) {
                            case 1 -> this.locals[this.destIndex] = ((int[])this.heapArrays[this.value]).length;
                            case 2 -> this.locals[this.destIndex] = ((boolean[])this.heapArrays[this.value]).length;
                            case 3 -> this.locals[this.destIndex] = ((char[])this.heapArrays[this.value]).length;
                            case 4 -> this.locals[this.destIndex] = ((byte[])this.heapArrays[this.value]).length;
                            case 5 -> this.locals[this.destIndex] = ((short[])this.heapArrays[this.value]).length;
                            default -> throw new NullPointerException();
                        }
                    }
                    break;
                }

                // Passes the handle through if isSameType holds in either direction, so casts both
                // up and down between related array types succeed; otherwise ClassCastException.
                case 57: { // ARRAY_CHECKCAST
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.typeId = this.code[++this.ip];
                    byte arrayRefType = this.heap.arrayRefs[this.value].type;

                    if (this.isSameType(this.typeId, arrayRefType) ||
                        this.isSameType(arrayRefType, this.typeId)) {
                        this.locals[this.destIndex] = this.value;
                    } else {
                        throw new ClassCastException();
                    }
                    break;
                }

                // Writes 0 first, then 1 only when the source is an array whose type record has
                // the same kind as the target's and whose element type relates to it: subclass
                // through isSubtype for kind 16, Interpreter.isCompatible for kind 48.
                case 58: // ARRAY_ISINSTANCE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.srcIndex];
                    this.typeId = this.code[++this.ip];
                    this.locals[this.destIndex] = 0;

                    // A slot typed 48 is examined only if it holds a Ref wrapper of kind 64, whose
                    // typeId names the array's type record; a slot typed 64 reads that record from
                    // arrayRefs directly.
                    if (this.localTypes[this.srcIndex] == 48) {
                        if (this.heap.valueRefs[this.value].type == 0) {
                            if ((((Ref)this.heapObjects[this.value]).kind == 64)) {
                                TypeInfo arrayTypeInfo1 = this.typeInfos[((Ref)this.heapObjects[this.value]).typeId];
                                TypeInfo targetTypeInfo = this.typeInfos[this.typeId];

                                if (arrayTypeInfo1.kind == targetTypeInfo.kind) {
                                    if ((arrayTypeInfo1.kind == 16 && this.isSubtype(arrayTypeInfo1.refId, targetTypeInfo.refId)) ||
                                        (arrayTypeInfo1.kind == 48 && Interpreter.isCompatible(arrayTypeInfo1.refId, targetTypeInfo.refId))) {
                                        this.locals[this.destIndex] = 1;
                                    }
                                }
                            }
                        }
                    } else {
                        if (this.localTypes[this.srcIndex] == 64) {
                            TypeInfo arrayTypeInfo2 = this.typeInfos[this.heap.arrayRefs[this.value].type];
                            TypeInfo targetTypeInfo = this.typeInfos[this.typeId];

                            if (arrayTypeInfo2.kind == targetTypeInfo.kind) {
                                if ((arrayTypeInfo2.kind == 16 && this.isSubtype(arrayTypeInfo2.refId, targetTypeInfo.refId)) ||
                                    (arrayTypeInfo2.kind == 48 && Interpreter.isCompatible(arrayTypeInfo2.refId, targetTypeInfo.refId))) {
                                    this.locals[this.destIndex] = 1;
                                }
                            }
                        }
                    }
                    break;

                // allocateObject reads the operands and also pushes the constructor call, so the
                // next opcode fetched is the constructor's first.
                case 61: // NEW
                    this.allocateObject();
                    break;

                // Operands: destination slot, object slot, field number. Field numbers index the
                // object's int slots directly, and slot 0 holds the class index that
                // allocateObject writes.
                case 62: // FIELD_LOAD
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.locals[this.destIndex] = this.heapInts[this.locals[this.srcIndex]][this.fieldIndex];
                    break;

                // Operand order differs from FIELD_LOAD: object slot, field number, then source
                // slot.
                case 63: // FIELD_STORE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.heapInts[this.locals[this.destIndex]][this.fieldIndex] = this.locals[this.srcIndex];
                    break;

                // Static fields live in the fieldValues array of the class named by the operand,
                // not in the heap.
                case 64: // STATIC_LOAD
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.typeCode = this.code[++this.ip];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.locals[this.destIndex] = this.classes[this.typeCode].fieldValues[this.fieldIndex];
                    break;

                // Class operand first, then field number, then source slot.
                case 65: // STATIC_STORE
                    this.typeCode = this.code[++this.ip];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.classes[this.typeCode].fieldValues[this.fieldIndex] = this.locals[this.srcIndex];
                    break;

                // Handle 0 passes unchanged; any other handle must belong to the target class or a
                // subclass, per isSubtype, or ClassCastException is thrown.
                case 66: // CAST_INSTANCE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.typeId = this.code[++this.ip];

                    if (this.value == 0 || this.isSubtype(this.heap.instanceRefs[this.value].type, this.typeId)) {
                        this.locals[this.destIndex] = this.value;
                    } else {
                        throw new ClassCastException();
                    }
                    break;

                // A slot typed 48 matches only a Ref wrapper of kind 16 whose typeId equals the
                // target exactly, with no superclass walk; a slot typed 16 uses isSubtype, which
                // also accepts a target of 0. Any other slot type yields 0.
                case 67: // ISINSTANCE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.srcIndex];
                    this.typeId = this.code[++this.ip];
                    this.locals[this.destIndex] = 0;

                    if (this.localTypes[this.srcIndex] == 48) {
                        if (this.heap.valueRefs[this.value].type == 0) {
                            if (((Ref)this.heapObjects[this.value]).kind == 16 &&
                                ((Ref)this.heapObjects[this.value]).typeId == this.typeId) {
                                this.locals[this.destIndex] = 1;
                            }
                        }
                    } else if (this.localTypes[this.srcIndex] == 16 &&
                               this.isSubtype(this.heap.instanceRefs[this.value].type, this.typeId)) {
                        this.locals[this.destIndex] = 1;
                    }
                    break;

                // Opcodes 68 to 75 consume no operands and do nothing.
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                    break;

                // Compares the objects at the two handles through Ref.sameRef rather than
                // comparing the handle numbers.
                case 76: // REF_EQ
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;
                    if (Ref.sameRef((Ref)this.heapObjects[this.locals[this.leftSlot]], (Ref)this.heapObjects[this.locals[this.rightSlot]])) {
                        this.locals[this.destSlot] = 1;
                    } else {
                        this.locals[this.destSlot] = 0;
                    }
                    break;

                // Writes the negation of what REF_EQ would write for the same operands.
                case 77: // REF_NEQ
                    this.destSlot = this.code[++this.ip] & 0xff;
                    this.leftSlot = this.code[++this.ip] & 0xff;
                    this.rightSlot = this.code[++this.ip] & 0xff;

                    if (!Ref.sameRef((Ref)this.heapObjects[this.locals[this.leftSlot]], (Ref)this.heapObjects[this.locals[this.rightSlot]])) {
                        this.locals[this.destSlot] = 1;
                    } else {
                        this.locals[this.destSlot] = 0;
                    }
                    break;

                // Turns a typed handle into the id of a Ref wrapper, cached in the handle's
                // TypeRef so boxing the same handle again returns the same id. The source slot's
                // declared type picks the table: 16 instanceRefs, 48 valueRefs, anything else
                // arrayRefs. Handle 0 boxes to 0.
                case 78: // BOX_REF
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.srcIndex];

                    if (this.value == 0) {
                        this.locals[this.destIndex] = 0;
                    } else {
                        TypeRef valueRef = null;
                        this.refType = this.localTypes[this.srcIndex];

                        switch (this.refType) {
                            case 16 ->
                                valueRef = this.heap.instanceRefs[this.value];
                            case 48 -> {
                                // A valueRefs type of 0 is treated as a Ref wrapper already: the
                                // object is cast to Ref and its id copied, so no second wrapper is
                                // made.
                                if (this.heap.valueRefs[this.value].type == 0) {
                                    this.locals[this.destIndex] = ((Ref)this.heapObjects[this.value]).id;
                                } else {
                                    valueRef = this.heap.valueRefs[this.value];
                                }
                            }
                            default ->
                                valueRef = this.heap.arrayRefs[this.value];
                        }

                        if (valueRef != null) {
                            // The wrapper is created only once, recording the slot type, the
                            // handle's type and the handle itself.
                            if (valueRef.ref == null) {
                                valueRef.ref = new Ref(this.refType, valueRef.type, this.value);
                            }
                            this.locals[this.destIndex] = valueRef.ref.id;
                        }
                    }
                    break;

                // Unboxes a Ref wrapper. Operands: destination, source slot, expected wrapper
                // kind, type number. A null object gives 0; kind 48 with type 0 keeps the wrapper
                // id itself; otherwise the kinds must match, the type is checked with isSubtype
                // for 16, Interpreter.isCompatible for 48 or isSameType for 64, and the wrapper's
                // content is stored.
                case 79: { // CHECKCAST
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.refType = this.code[++this.ip];
                    this.typeId = this.code[++this.ip];
                    Ref sourceRef;
                    if ((sourceRef = (Ref)this.heapObjects[this.locals[this.srcIndex]]) == null) {
                        this.locals[this.destIndex] = 0;
                    } else if (this.refType == 48 && this.typeId == 0) {
                        this.locals[this.destIndex] = sourceRef.id;
                    } else if (this.refType != sourceRef.kind) {
                        throw new ClassCastException();
                    } else {
                        if (this.refType == 16) {
                            if (!this.isSubtype(sourceRef.typeId, this.typeId)) {
                                throw new ClassCastException();
                            }
                        } else if (this.refType == 48) {
                            if (!Interpreter.isCompatible(sourceRef.typeId, this.typeId)) {
                                throw new ClassCastException();
                            }
                        } else if (this.refType == 64 && !this.isSameType(sourceRef.typeId, this.typeId)) {
                            throw new ClassCastException();
                        }
                        this.locals[this.destIndex] = sourceRef.content;
                    }
                    break;
                }

                // Constructs a native element chosen by type number and constructor number.
                // Argument bytes are read through Interpreter.pc, which starts at ip and is copied
                // back afterwards, so each branch consumes exactly its own argument slots. An
                // unmatched pair creates nothing, reads no more bytes and stores 0.
                case 80: { // NEW_NATIVE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.typeId = this.code[++this.ip];
                    this.subType = this.code[++this.ip];
                    Element created = null;

                    // Interpreter.data is the VM last constructed, so with a single VM
                    // Interpreter.data.code and locals are the same arrays as code and locals
                    // here.
                    Interpreter.pc = Interpreter.data.ip;
                    switch (this.typeId) {
                        case 7 -> {
                            switch (this.subType) {
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new Config(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 11 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    // Copy constructors take their source object from heapObjects
                                    // by the handle held in the slot.
                                    created = new Config((Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                            }
                        }
                        case 8 -> {
                            switch (this.subType) {
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                // The string overloads are chosen by Java casts: the same slot
                                // value becomes an int, char, byte or short argument, or a boolean
                                // true for any nonzero value; arrays come from heapArrays by
                                // handle.
                                case 7 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 10 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((char)Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 11 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((byte)Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 15 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((short)Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 19 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((char[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 20 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue(Interpreter.data.locals[Interpreter.srcReg] != 0);
                                }
                                case 21 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new StringValue((byte[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                            }
                        }
                        // The two-argument timer takes a count and a flag that is true for any
                        // nonzero slot.
                        case 11 -> {
                            switch (this.subType) {
                                case 10 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new TickTimer(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2] != 0
                                    );
                                }
                                case 11 -> {
                                    created = new TickTimer();
                                }
                            }
                        }
                        case 12 -> {
                            switch (this.subType) {
                                case 7 -> {
                                    created = new Batch();
                                }
                            }
                        }
                        case 13 -> {
                            switch (this.subType) {
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg6 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new DateTime(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4],
                                        Interpreter.data.locals[Interpreter.srcReg5],
                                        Interpreter.data.locals[Interpreter.srcReg6]
                                    );
                                }
                                case 7 -> {
                                    created = new DateTime();
                                }
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new DateTime(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3]
                                    );
                                }
                            }
                        }
                        case 14 -> {
                            switch (this.subType) {
                                case 2 -> {
                                    created = new Rng();
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new Rng(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                            }
                        }
                        case 15 -> {
                            switch (this.subType) {
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new Stream((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                            }
                        }
                        case 19 -> {
                            switch (this.subType) {
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    created = new Glyph(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                            }
                        }
                        case 20 -> {
                            switch (this.subType) {
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    // The first argument is a Control element read by handle; the
                                    // other three are plain slot values.
                                    created = new Mesh(
                                        (Control)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                            }
                        }
                        case 22 -> {
                            switch (this.subType) {
                                case 14 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    // Built from two Glyph elements, each read from heapObjects by
                                    // handle.
                                    created = new Group(
                                        (Glyph)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        (Glyph)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]]
                                    );
                                }
                            }
                        }
                        case 24 -> {
                            switch (this.subType) {
                                case 1 -> created = new Envelope();
                            }
                        }
                    }

                    // The new element's id becomes the handle in the destination slot, and
                    // Heap.flush runs after every construction, matched or not.
                    this.locals[this.destIndex] = created == null ? 0 : created.id;
                    this.ip = Interpreter.pc;
                    Heap.flush();
                    break;
                }

                // Reads a property of a native element: its class comes from the handle's
                // valueRefs type and the field number picks the property. Unlisted classes and
                // field numbers read 0. Properties holding another element yield its id, or 0 when
                // absent.
                case 81: { // READ_NATIVE_FIELD
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    Element element = (Element)this.heapObjects[this.value];
                    byte fieldOwnerType = this.heap.valueRefs[this.value].type;
                    int fieldValue = switch (fieldOwnerType) {
                        case 4 -> switch (this.fieldIndex) {
                            case 1 -> ((TextFont)element).height;
                            case 2 -> ((TextFont)element).ascent;
                            case 3 -> ((TextFont)element).descent;
                            default -> 0;
                        };
                        case 5 -> switch (this.fieldIndex) {
                            case 1 -> ((Picture)element).width;
                            case 2 -> ((Picture)element).height;
                            default -> 0;
                        };
                        case 7 -> switch (this.fieldIndex) {
                            case 1 -> ((Config)element).width;
                            case 2 -> ((Config)element).y;
                            case 3 -> ((Config)element).x;
                            case 4 -> ((Config)element).height;
                            default -> 0;
                        };
                        // Class 10 is delegated to Interpreter.readField with the raw field
                        // number.
                        case 10 -> Interpreter.readField(element, this.fieldIndex);
                        case 11 -> switch (this.fieldIndex) {
                            case 1 -> ((TickTimer)element).event == null ? 0 : ((TickTimer)element).event.id;
                            default -> 0;
                        };
                        case 18 -> switch (this.fieldIndex) {
                            case 1 -> ((Shape)element).content == null ? 0 : ((Shape)element).content.id;
                            default -> 0;
                        };
                        // Types 19 and 20 share fields 1 to 4 through the Glyph cast; only type 20
                        // also exposes fields 5 and 6 through Mesh.
                        case 19, 20 -> switch (this.fieldIndex) {
                            case 1 -> ((Glyph)element).x;
                            case 2 -> ((Glyph)element).z;
                            case 3 -> ((Glyph)element).visible ? 1 : 0;
                            case 4 -> ((Glyph)element).y;
                            default -> fieldOwnerType == 20 ? switch (this.fieldIndex) {
                                case 5 -> ((Mesh)element).primary == null ? 0 : ((Mesh)element).primary.id;
                                case 6 -> ((Mesh)element).secondary == null ? 0 : ((Mesh)element).secondary.id;
                                default -> 0;
                            } : 0;
                        };
                        case 22 -> switch (this.fieldIndex) {
                            case 1 -> ((Group)element).columns;
                            case 2 -> ((Group)element).rows;
                            default -> 0;
                        };
                        case 23 -> switch (this.fieldIndex) {
                            case 1 -> ((Keyframe)element).vy;
                            case 2 -> ((Keyframe)element).y;
                            case 3 -> ((Keyframe)element).visible ? 1 : 0;
                            case 4 -> ((Keyframe)element).vz;
                            case 5 -> ((Keyframe)element).z;
                            case 6 -> ((Keyframe)element).vx;
                            case 7 -> ((Keyframe)element).x;
                            default -> 0;
                        };
                        case 24 -> switch (this.fieldIndex) {
                            case 1 -> ((Envelope)element).mode;
                            default -> 0;
                        };
                        default -> 0;
                    };
                    this.locals[this.destIndex] = fieldValue;
                    break;
                }

                // Operands: object slot, field number, source slot. Only the listed properties are
                // writable; other combinations are ignored without error. Config coordinates are
                // narrowed to short, so 70000 is stored as 4464, and boolean properties take any
                // nonzero value as true.
                case 82: { // WRITE_NATIVE_FIELD
                    this.objRef = this.locals[this.code[++this.ip] & 0xff];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    Element element = (Element)this.heapObjects[this.objRef];
                    byte fieldOwnerType = this.heap.valueRefs[this.objRef].type;
                    int newValue = this.locals[this.srcIndex];
                    switch (fieldOwnerType) {
                        case 7 -> {
                            switch (this.fieldIndex) {
                                case 1 -> ((Config)element).width = (short) newValue;
                                case 2 -> ((Config)element).y = (short) newValue;
                                case 3 -> ((Config)element).x = (short) newValue;
                                case 4 -> ((Config)element).height = (short) newValue;
                            }
                        }
                        case 10 -> {
                            switch (this.fieldIndex) {
                                case 2 -> ((Indicator)element).locked = newValue != 0;
                                case 3 -> ((Indicator)element).backColor = newValue;
                                case 4 -> ((Indicator)element).mode = newValue;
                            }
                        }
                        case 19, 20 -> {
                            switch (this.fieldIndex) {
                                case 3 -> ((Glyph)element).visible = newValue != 0;
                            }
                        }
                        case 24 -> {
                            switch (this.fieldIndex) {
                                case 1 -> ((Envelope)element).mode = newValue;
                            }
                        }
                    }
                    break;
                }

                // Returns static values by class and field number. A few read live state from Game
                // or Settings; the rest are fixed constants written into the switch, and unknown
                // pairs give 0.
                case 83: { // READ_NATIVE_STATIC
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.typeCode = this.code[++this.ip];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    int staticValue = switch (this.typeCode) {
                        case 1 -> switch (this.fieldIndex) {
                            // Element references such as Game.mainElement become their ids, or 0
                            // when unset.
                            case 0 -> Game.mainElement == null ? 0 : Game.mainElement.id;
                            case 1 -> 3;
                            case 2 -> 2;
                            case 3 -> Game.activeElement == null ? 0 : Game.activeElement.id;
                            case 4 -> 1;
                            case 5 -> Game.indicator == null ? 0 : Game.indicator.id;
                            default -> 0;
                        };
                        case 9 -> switch (this.fieldIndex) {
                            case 0 -> 0;
                            case 1 -> 1;
                            case 2 -> 2;
                            case 3 -> 320;
                            case 4 -> 240;
                            case 5 -> Settings.inputEnabled ? 1 : 0;
                            case 6 -> 2;
                            case 7 -> 1;
                            case 8 -> 0;
                            case 9 -> Settings.logoVisible ? 1 : 0;
                            default -> 0;
                        };
                        case 10 -> switch (this.fieldIndex) {
                            case 0 -> -8;
                            case 1 -> -3;
                            case 2 -> 27;
                            case 3 -> -1;
                            case 4 -> -5;
                            case 5 -> -7;
                            case 6 -> 23;
                            case 7 -> -1;
                            case 8 -> -2;
                            case 9 -> -4;
                            case 10 -> 59;
                            case 11 -> 16711935;
                            case 12 -> -6;
                            default -> 0;
                        };
                        case 18 -> switch (this.fieldIndex) {
                            case 0 -> 4;
                            case 1 -> 5;
                            case 2 -> 3;
                            case 3 -> 6;
                            case 4 -> 1;
                            case 5 -> 9;
                            case 6 -> 8;
                            case 7 -> 7;
                            case 8 -> 2;
                            default -> 0;
                        };
                        case 20 -> switch (this.fieldIndex) {
                            case 0 -> 1;
                            case 1 -> 0;
                            default -> 0;
                        };
                        case 22 -> switch (this.fieldIndex) {
                            case 0 -> 1;
                            case 1 -> 2;
                            default -> 0;
                        };
                        default -> 0;
                    };
                    this.locals[this.destIndex] = staticValue;
                    break;
                }

                // Only three static fields are writable: the Game indicator, taken from
                // heapObjects by handle, and two Settings flags, where any nonzero value means
                // true.
                case 84: { // WRITE_NATIVE_STATIC
                    this.typeCode = this.code[++this.ip];
                    this.fieldIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    int newValue = this.locals[this.srcIndex];
                    switch (this.typeCode) {
                        case 1 -> {
                            switch (this.fieldIndex) {
                                case 5 -> Game.indicator = (Indicator)Interpreter.data.heapObjects[newValue];
                            }
                        }
                        case 9 -> {
                            switch (this.fieldIndex) {
                                case 5 -> Settings.inputEnabled = newValue != 0;
                                case 9 -> Settings.logoVisible = newValue != 0;
                            }
                        }
                    }
                    break;
                }

                // Operands: method number and receiver slot, then the method's own bytes through
                // Interpreter.pc, argument slots first and a destination slot last for methods
                // that return a value. The receiver's class comes from its valueRefs type, so one
                // method number means different calls for different classes.
                case 85: { // CALL_NATIVE_METHOD
                    this.subType = this.code[++this.ip];
                    this.receiver = this.locals[this.code[++this.ip] & 0xff];
                    Element target = (Element)this.heapObjects[this.receiver];
                    byte targetType = this.heap.valueRefs[this.receiver].type;

                    Interpreter.pc = Interpreter.data.ip;
                    switch (targetType) {
                        // Control calls; those returning a value write it to the destination slot
                        // read after their arguments.
                        case 3 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).map(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 2 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).size();
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).compute(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3]
                                    );
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).ratio(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).scale(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                // The fourth argument is a handle whose Ref wrapper is unwrapped
                                // by Ref.unwrap before the call.
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Control)target).configure(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Ref.unwrap((Ref)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg4]])
                                    );
                                }
                                // The returned element is boxed as a kind-48 Ref through Ref.wrap,
                                // using its valueRefs type, so the destination receives the
                                // wrapper's id rather than the element's own handle; a null result
                                // stores 0.
                                case 7 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element created = (Element)((Control)target).createAt(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3]
                                    );
                                    Interpreter.data.locals[Interpreter.destReg] = created == null ? 0 : Ref.wrap((byte)48, Interpreter.data.heap.valueRefs[created.id].type, created).id;
                                }
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Control)target).bind((Buffer)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 9 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Control)target).apply(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 10 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).capacity();
                                }
                                case 11 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).lookup(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 12 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Control)target).isActive(Interpreter.data.locals[Interpreter.srcReg]) ? 1 : 0;
                                }
                            }
                        }
                        // TextFont widths: of a string element by handle, or of one char narrowed
                        // from the slot by a cast.
                        case 4 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TextFont)target).stringWidth((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TextFont)target).charWidth((char)Interpreter.data.locals[Interpreter.srcReg]);
                                }
                            }
                        }
                        // Buffer drawing calls. Some come in two forms: subcases 1 and 6 take a
                        // Config handle and pass its x, y, width and height, while 8 and 4 take
                        // the four numbers from slots directly.
                        case 6 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]];
                                    ((Buffer)target).fillRect(rect.x, rect.y, rect.width, rect.height);
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).drawString(
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        (TextFont)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).setClip((Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).drawRect(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 5 -> {
                                    ((Buffer)target).resetClip();
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]];
                                    ((Buffer)target).drawRect(rect.x, rect.y, rect.width, rect.height);
                                }
                                case 7 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).drawLine(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).fillRect(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 9 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).copyArea(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg3]]
                                    );
                                }
                                case 10 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).clipRect(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 11 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).setColor(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                // The last two arguments are narrowed to byte before the call, so
                                // only the low 8 bits of each slot reach drawImage.
                                case 12 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Buffer)target).drawImage(
                                        (Picture)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        (byte)Interpreter.data.locals[Interpreter.srcReg4],
                                        (byte)Interpreter.data.locals[Interpreter.srcReg5]
                                    );
                                }
                            }
                        }
                        // Rectangle operations on a Config. Boolean results are written as 1 or 0,
                        // and operations 13 and 17 pass the receiver as both destination and first
                        // operand, so union and intersection overwrite it in place.
                        case 7 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Config)target).alignY(
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2] != 0
                                    );
                                }
                                case 3 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Config)target).isEmpty() ? 1 : 0;
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    int newWidth = Interpreter.data.locals[Interpreter.srcReg];
                                    int newHeight = Interpreter.data.locals[Interpreter.srcReg2];
                                    // negative values leave the dimension unchanged
                                    if (newWidth >= 0) {
                                        rect.width = (short) newWidth;
                                    }
                                    if (newHeight >= 0) {
                                        rect.height = (short) newHeight;
                                    }
                                }
                                // Equality compares all four fields of the two rectangles.
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    Config other = (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]];
                                    Interpreter.data.locals[Interpreter.destReg] = rect.x == other.x && rect.y == other.y
                                        && rect.width == other.width && rect.height == other.height ? 1 : 0;
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    int widthDelta = Interpreter.data.locals[Interpreter.srcReg];
                                    int heightDelta = Interpreter.data.locals[Interpreter.srcReg2];
                                    rect.height += heightDelta;
                                    rect.width += widthDelta;
                                }
                                case 7 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    Config other = (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]];
                                    boolean flag = Interpreter.data.locals[Interpreter.srcReg2] != 0;
                                    rect.alignX(other, flag);
                                    rect.alignY(other, flag);
                                }
                                // Containment includes the right and bottom edges: with x 10 and
                                // width 5, px from 10 to 15 counts as inside.
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    int px = Interpreter.data.locals[Interpreter.srcReg];
                                    int py = Interpreter.data.locals[Interpreter.srcReg2];
                                    Interpreter.data.locals[Interpreter.destReg] = px >= rect.x && px <= rect.x + rect.width
                                        && py >= rect.y && py <= rect.y + rect.height ? 1 : 0;
                                }
                                // Both coordinates are narrowed to short, so 40000 is stored as
                                // -25536.
                                case 9 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    int newX = Interpreter.data.locals[Interpreter.srcReg];
                                    int newY = Interpreter.data.locals[Interpreter.srcReg2];
                                    rect.x = (short) newX;
                                    rect.y = (short) newY;
                                }
                                // Produces a new string element such as [10,20,5,5] and returns
                                // its id.
                                case 10 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    Element text = new StringValue("[" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height + "]");
                                    Interpreter.data.locals[Interpreter.destReg] = text.id;
                                }
                                case 12 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Config)target).copyFrom((Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 13 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    Config.union(rect, rect, (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 14 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Config)target).translate(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2]
                                    );
                                }
                                case 15 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Config)target).setBounds(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 16 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Config)target).alignX(
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2] != 0
                                    );
                                }
                                case 17 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Config rect = (Config)target;
                                    Config.intersect(rect, rect, (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                            }
                        }
                        // String operations that build a new string return the new element's id;
                        // index searches return indexOf's result unchanged.
                        case 8 -> {
                            switch (this.subType) {
                                // The byte array is stored under the type record
                                // Interpreter.findRecord returns for (4, 0, 1), the kind number
                                // ALLOC_ARRAY maps to byte[]; operation 2 uses kind 3, which
                                // ALLOC_ARRAY maps to char[].
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    byte[] bytes = ((StringValue)target).toBytes();
                                    Interpreter.data.locals[Interpreter.destReg] = Interpreter.data.heap.store(Interpreter.findRecord((byte)4, (byte)0, (byte)1), bytes);
                                }
                                case 2 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    char[] chars = ((StringValue)target).toChars();
                                    Interpreter.data.locals[Interpreter.destReg] = Interpreter.data.heap.store(Interpreter.findRecord((byte)3, (byte)0, (byte)1), chars);
                                }
                                case 4 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).length();
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).substring(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2]
                                    );
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).substring(Interpreter.data.locals[Interpreter.srcReg]);
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).indexOf((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 9 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((StringValue)target).append((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 12 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).indexOf(
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2]
                                    );
                                }
                                case 13 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).indexOf((char)Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 14 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).replace(
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]]
                                    );
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 16 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).copy();
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 17 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).charAt(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 18 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).trim();
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 22 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element element = ((StringValue)target).hash();
                                    Interpreter.data.locals[Interpreter.destReg] = element.id;
                                }
                                case 23 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((StringValue)target).indexOf(
                                        (char)Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2]
                                    );
                                }
                            }
                        }
                        case 10 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Indicator)target).getState();
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Indicator)target).setState(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                            }
                        }
                        // Timer controls; only advance and restart take arguments, and restart's
                        // flag is true for any nonzero slot.
                        case 11 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((TickTimer)target).advance(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 2 -> {
                                    ((TickTimer)target).start();
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((TickTimer)target).restart(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2] != 0
                                    );
                                }
                                case 4 -> {
                                    ((TickTimer)target).resume();
                                }
                                // A stopped timer reports duration minus elapsed, so 100 and 30
                                // give 70; a running one reports ticks since start, Engine.tick
                                // minus startTick.
                                case 5 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    TickTimer timer = (TickTimer)target;
                                    Interpreter.data.locals[Interpreter.destReg] = !timer.running ? timer.duration - timer.elapsed
                                        : Engine.tick - timer.startTick;
                                }
                                case 6 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TickTimer)target).repeating ? 1 : 0;
                                }
                                case 7 -> {
                                    ((TickTimer)target).dispose();
                                }
                                case 8 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TickTimer)target).duration;
                                }
                                case 9 -> {
                                    ((TickTimer)target).stop();
                                }
                                case 12 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TickTimer)target).running ? 1 : 0;
                                }
                                case 13 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((TickTimer)target).elapsed;
                                }
                                case 14 -> {
                                    ((TickTimer)target).pause();
                                }
                            }
                        }
                        // Operations 6 and 9 append a handler for dispatchEvent: an object handle
                        // and Layout pair, with handle 0 for a static method. Both ask grow for 2
                        // more entries when ids is missing or count has reached its length, then
                        // write at count.
                        case 12 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    ((Batch)target).begin();
                                }
                                case 3 -> {
                                    ((Batch)target).end();
                                }
                                case 4 -> {
                                    ((Batch)target).clear();
                                }
                                case 5 -> {
                                    ((Batch)target).release();
                                }
                                // The handler is resolved now, from the object's class and a name
                                // id, so dispatchEvent later calls this Layout without another
                                // lookup.
                                case 6 -> {
                                    Batch batch = (Batch)target;
                                    int objectRef = Interpreter.data.locals[Interpreter.data.code[++Interpreter.pc] & 0xff];
                                    byte methodName = Interpreter.data.code[++Interpreter.pc];
                                    Layout handlerMethod = Interpreter.data.findMethod(Interpreter.data.heap.instanceRefs[objectRef].type, methodName);
                                    if (batch.ids == null || batch.ids.length == batch.count) {
                                        batch.grow(2);
                                    }
                                    batch.ids[batch.count] = objectRef;
                                    batch.layouts[batch.count] = handlerMethod;
                                    batch.count++;
                                }
                                case 8 -> {
                                    ((Batch)target).dump();
                                }
                                // Static handlers are looked up by class and method index through
                                // getMethodAt and stored with handle 0, which dispatchEvent puts
                                // in slot 0.
                                case 9 -> {
                                    Batch batch = (Batch)target;
                                    int classIndex = Interpreter.data.code[++Interpreter.pc] & 0xff;
                                    int methodIndex = Interpreter.data.code[++Interpreter.pc] & 0xff;
                                    Layout staticMethod = Interpreter.data.getMethodAt(classIndex, methodIndex);
                                    if (batch.ids == null || batch.ids.length == batch.count) {
                                        batch.grow(2);
                                    }
                                    batch.ids[batch.count] = 0;
                                    batch.layouts[batch.count] = staticMethod;
                                    batch.count++;
                                }
                                case 10 -> {
                                    ((Batch)target).remove();
                                }
                                case 11 -> {
                                    ((Batch)target).send();
                                }
                            }
                        }
                        // Calendar.MONTH counts from 0, hence the + 1; Calendar.HOUR is the
                        // 12-hour field, 0 to 11.
                        case 13 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.MONTH) + 1;
                                }
                                case 2 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.SECOND);
                                }
                                case 3 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.DAY_OF_MONTH);
                                }
                                case 5 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.HOUR);
                                }
                                case 6 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.YEAR);
                                }
                                case 9 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((DateTime)target).calendar.get(Calendar.MINUTE);
                                }
                            }
                        }
                        case 14 -> {
                            switch (this.subType) {
                                // Clearing the sign bit makes the dividend non-negative, so a
                                // positive bound gives 0 to bound - 1. Example: nextInt -5 becomes
                                // 2147483643, and % 10 gives 3. A bound of 0 throws
                                // ArithmeticException.
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Rng rng = (Rng)target;
                                    int bound = Interpreter.data.locals[Interpreter.srcReg];
                                    Interpreter.data.locals[Interpreter.destReg] = (rng.random.nextInt() & 0x7fffffff) % bound;
                                }
                                case 3 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Rng)target).random.nextInt();
                                }
                            }
                        }
                        // Stream bytes are stored as a new byte array handle, as in the string
                        // case; operation 3 compares against an existing byte array and writes 1
                        // or 0.
                        case 15 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    byte[] streamBytes = ((Stream)target).bytes();
                                    Interpreter.data.locals[Interpreter.destReg] = Interpreter.data.heap.store(Interpreter.findRecord((byte)4, (byte)0, (byte)1), streamBytes);
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Stream)target).equalsBytes((byte[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]])
                                        ? 1 : 0;
                                }
                            }
                        }
                        case 18 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    ((Shape)target).show();
                                }
                                case 2 -> {
                                    ((Shape)target).hide();
                                }
                            }
                        }
                        // Types 19 and 20 share Glyph operations 1, 2, 4 and 5; numbers they do
                        // not match fall to the default, which handles Mesh operations 7 and 8
                        // only for type 20.
                        case 19, 20 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Glyph)target).measure();
                                }
                                // Returns x, shifted by the first entry of offsets when an offsets
                                // array is present.
                                case 2 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Glyph glyph = (Glyph)target;
                                    Interpreter.data.locals[Interpreter.destReg] = glyph.offsets == null ? glyph.x : glyph.x + glyph.offsets[0];
                                }
                                case 4 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Glyph)target).baseline();
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Glyph glyph = (Glyph)target;
                                    int newX = Interpreter.data.locals[Interpreter.srcReg];
                                    int newY = Interpreter.data.locals[Interpreter.srcReg2];
                                    int newZ = Interpreter.data.locals[Interpreter.srcReg3];
                                    // The three coordinates are narrowed to short when stored.
                                    glyph.x = (short) newX;
                                    glyph.y = (short) newY;
                                    glyph.z = (short) newZ;
                                }
                                default -> {
                                    if (targetType == 20) {
                                        switch (this.subType) {
                                            case 7 -> {
                                                Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                Mesh mesh = (Mesh)target;
                                                int depth = Interpreter.data.locals[Interpreter.srcReg];
                                                // Depth only rises: a value at or below the current
                                                // depth is ignored.
                                                if (depth > mesh.depth) {
                                                    mesh.depth = depth;
                                                }
                                            }
                                            case 8 -> {
                                                Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                                ((Mesh)target).setValues(
                                                    (Control)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                                    Interpreter.data.locals[Interpreter.srcReg2],
                                                    Interpreter.data.locals[Interpreter.srcReg3],
                                                    Interpreter.data.locals[Interpreter.srcReg4],
                                                    Interpreter.data.locals[Interpreter.srcReg5]
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        case 22 -> {
                            // Group method ids from 9 up go to Interpreter.writeField. It
                            // must advance Interpreter.pc over its own operands, because ip is
                            // restored from Interpreter.pc after the switch.
                            if (this.subType < 9) {
                                switch (this.subType) {
                                    case 1 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        ((Group)target).draw(
                                            (Buffer)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                            (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]]
                                        );
                                    }
                                    case 2 -> {
                                        ((Group)target).clear();
                                    }
                                    case 3 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.data.locals[Interpreter.destReg] = ((Group)target).tileAt(
                                            Interpreter.data.locals[Interpreter.srcReg],
                                            Interpreter.data.locals[Interpreter.srcReg2]
                                        );
                                    }
                                    case 4 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        ((Group)target).bind(
                                            Interpreter.data.locals[Interpreter.srcReg],
                                            Interpreter.data.locals[Interpreter.srcReg2]
                                        );
                                    }
                                    case 5 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        ((Group)target).delete((Glyph)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                    }
                                    case 6 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        ((Group)target).place(
                                            (Glyph)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                            Interpreter.data.locals[Interpreter.srcReg2],
                                            Interpreter.data.locals[Interpreter.srcReg3],
                                            Interpreter.data.locals[Interpreter.srcReg4],
                                            Interpreter.data.locals[Interpreter.srcReg5]
                                        );
                                    }
                                    case 7 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        ((Group)target).move(
                                            Interpreter.data.locals[Interpreter.srcReg],
                                            Interpreter.data.locals[Interpreter.srcReg2],
                                            Interpreter.data.locals[Interpreter.srcReg3],
                                            Interpreter.data.locals[Interpreter.srcReg4]
                                        );
                                    }
                                    case 8 -> {
                                        Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                        Interpreter.data.locals[Interpreter.destReg] = ((Group)target).find(
                                            Interpreter.data.locals[Interpreter.srcReg],
                                            Interpreter.data.locals[Interpreter.srcReg2]
                                        );
                                    }
                                }
                            } else {
                                Interpreter.writeField(target, this.subType);
                            }
                        }
                        case 24 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Envelope)target).setCurve(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Envelope)target).valueAt(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                // Samples the envelope at a time in sixteenths of a frame: time >>
                                // 4 is the frame, so 100 gives frame 6. Before firstFrame the
                                // result is 0; otherwise the segment containing the frame is
                                // extrapolated into a new Keyframe whose id is returned.
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Envelope envelope = (Envelope)target;
                                    int time = Interpreter.data.locals[Interpreter.srcReg];
                                    int frame;
                                    Element curve;
                                    if ((frame = time >> 4) < envelope.firstFrame) {
                                        curve = null;
                                    } else {
                                        // At or past lastFrame, valueAt is called first at that
                                        // frame's time and its return value is not used, before
                                        // the segment lookup below.
                                        if (frame >= envelope.lastFrame) {
                                            envelope.valueAt(frame << 4);
                                        }
                                        envelope.frame = frame;
                                        envelope.segmentIndex = envelope.segmentAt(frame);
                                        Keyframe start = envelope.segments[envelope.segmentIndex];
                                        int dt = frame - start.time;
                                        // extrapolate position (8-bit fixed point) and velocity from the segment start
                                        Keyframe point;
                                        (point = new Keyframe()).x = start.x + start.vx * dt
                                                + start.ax * dt * dt / 2 >> 8;
                                        // The whole sum is shifted, since + binds tighter than >>.
                                        // Example: y 2560, vy 256, ay 0 and dt 2 give (2560 + 512)
                                        // >> 8 = 12. The halved acceleration term uses integer
                                        // division, so ay 3 with dt 1 adds 1.
                                        point.y = start.y + start.vy * dt + start.ay * dt * dt / 2 >> 8;
                                        point.z = start.z + start.vz * dt + start.az * dt * dt / 2 >> 8;
                                        // Velocities are advanced linearly and not shifted, so
                                        // they stay in the segment's fixed-point scale.
                                        point.vx = start.vx + start.ax * dt;
                                        point.vy = start.vy + start.ay * dt;
                                        point.vz = start.vz + start.az * dt;
                                        point.visible = start.visible;
                                        curve = point;
                                    }
                                    Interpreter.data.locals[Interpreter.destReg] = curve == null ? 0 : curve.id;
                                }
                                // Maps a percentage to a rate from 1 upward: 0 gives 1, 50 gives 1
                                // + 450 / 100 = 5, and 100 gives 10.
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Envelope envelope = (Envelope)target;
                                    int percent = Interpreter.data.locals[Interpreter.srcReg];
                                    envelope.rate = 1 + percent * 9 / 100;
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = ((Envelope)target).timeAt(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    ((Envelope)target).setCurveTimed(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3],
                                        Interpreter.data.locals[Interpreter.srcReg4],
                                        Interpreter.data.locals[Interpreter.srcReg5]
                                    );
                                }
                            }
                        }
                    }
                    // The cursor advanced by the branch is copied back here, so a branch reading
                    // more or fewer bytes than the bytecode holds would shift the decoding of
                    // every later instruction.
                    Interpreter.data.ip = Interpreter.pc;
                    Heap.flush();
                    break;
                }

                // Follows the same cursor rule as CALL_NATIVE_METHOD. typeCode 1 is handed to
                // Interpreter.execute, which must move Interpreter.pc over any operands itself.
                case 86: { // CALL_NATIVE_STATIC
                    // Operands: class number then method number, ahead of the method's own bytes.
                    this.typeCode = this.code[++this.ip];
                    this.subType = this.code[++this.ip];

                    Interpreter.pc = Interpreter.data.ip;
                    switch (this.typeCode) {
                        case 1 -> Interpreter.execute(this.subType);
                        // Device calls; fetch boxes its result as a kind-48 Ref like Control's
                        // createAt, and load and save pass an int array by handle.
                        case 2 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Device.select(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    // A fetched element is boxed through Ref.wrap and the wrapper
                                    // id stored; null stores 0.
                                    Element fetched = Device.fetch(Interpreter.data.locals[Interpreter.srcReg]);
                                    Interpreter.data.locals[Interpreter.destReg] = fetched == null ? 0
                                        : Ref.wrap((byte)48, Interpreter.data.heap.valueRefs[fetched.id].type, fetched).id;
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Device.load((int[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Device.start(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Device.stop(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Device.save((int[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                            }
                        }
                        case 3 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element created = Control.create(Interpreter.data.locals[Interpreter.srcReg]);
                                    Interpreter.data.locals[Interpreter.destReg] = created.id;
                                }
                            }
                        }
                        case 7 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = Config.overlaps(
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]]
                                    ) ? 1 : 0;
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = Config.equal(
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]],
                                        (Config)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg2]]
                                    ) ? 1 : 0;
                                }
                            }
                        }
                        // Settings calls taking string elements by handle; 6 unwraps both array
                        // arguments from Ref wrappers before copying, and 9 reads no argument and
                        // writes 0.
                        case 9 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element loadedRecord = Settings.lookup(
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]
                                    );
                                    Interpreter.data.locals[Interpreter.destReg] = loadedRecord == null ? 0 : loadedRecord.id;
                                }
                                case 2 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Settings.remove((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Settings.register((StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]);
                                }
                                case 4 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = Settings.count(
                                        (StringValue)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]
                                    );
                                }
                                case 5 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Settings.write(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        (byte[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg3]],
                                        Interpreter.data.locals[Interpreter.srcReg4]
                                    );
                                }
                                case 6 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg4 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg5 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Settings.copyArray(
                                        Ref.unwrap((Ref)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg]]),
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Ref.unwrap((Ref)Interpreter.data.heapObjects[Interpreter.data.locals[Interpreter.srcReg3]]),
                                        Interpreter.data.locals[Interpreter.srcReg4],
                                        Interpreter.data.locals[Interpreter.srcReg5]
                                    );
                                }
                                case 7 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = Settings.query(
                                        Interpreter.data.locals[Interpreter.srcReg]
                                    );
                                }
                                case 8 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg3 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = Settings.read(
                                        (byte[])Interpreter.data.heapArrays[Interpreter.data.locals[Interpreter.srcReg]],
                                        Interpreter.data.locals[Interpreter.srcReg2],
                                        Interpreter.data.locals[Interpreter.srcReg3]
                                    );
                                }
                                case 9 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.data.locals[Interpreter.destReg] = 0;
                                }
                            }
                        }
                        // Static Timer controls; only schedule and setDelay take arguments.
                        case 17 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Interpreter.srcReg2 = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Timer.schedule(
                                        Interpreter.data.locals[Interpreter.srcReg],
                                        Interpreter.data.locals[Interpreter.srcReg2]
                                    );
                                }
                                case 2 -> {
                                    Timer.tick();
                                }
                                case 3 -> {
                                    Interpreter.srcReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Timer.setDelay(Interpreter.data.locals[Interpreter.srcReg]);
                                }
                                case 4 -> {
                                    Timer.pause();
                                }
                                case 5 -> {
                                    Timer.resume();
                                }
                            }
                        }
                        // Returns the id of Shape.current(), or 0 when there is none.
                        case 18 -> {
                            switch (this.subType) {
                                case 1 -> {
                                    Interpreter.destReg = (Interpreter.data.code[++Interpreter.pc] & 0xFF);
                                    Element currentShape = Shape.current();
                                    Interpreter.data.locals[Interpreter.destReg] = currentShape == null ? 0 : currentShape.id;
                                }
                            }
                        }
                    }
                    Interpreter.data.ip = Interpreter.pc;
                    Heap.flush();
                    break;
                }

                // Accepts the handle if Interpreter.isCompatible holds in either direction between
                // the target and the handle's valueRefs type, so casts both up and down pass;
                // otherwise ClassCastException.
                case 87: { // VALUE_CHECKCAST
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.code[++this.ip] & 0xff];
                    this.typeId = this.code[++this.ip];
                    byte valueType = this.heap.valueRefs[this.value].type;
                    if (!Interpreter.isCompatible(this.typeId, valueType) && !Interpreter.isCompatible(valueType, this.typeId)) {
                        throw new ClassCastException();
                    }
                    this.locals[this.destIndex] = this.value;
                    break;
                }

                // Only slots typed 48 can match. A Ref wrapper matches only with kind 48 and an
                // exactly equal typeId; any other value matches when its valueRefs type is
                // compatible with the target.
                case 88: // VALUE_ISINSTANCE
                    this.destIndex = this.code[++this.ip] & 0xff;
                    this.srcIndex = this.code[++this.ip] & 0xff;
                    this.value = this.locals[this.srcIndex];
                    this.typeId = this.code[++this.ip];
                    this.locals[this.destIndex] = 0;
                    if (this.localTypes[this.srcIndex] == 48) {
                        if (this.heap.valueRefs[this.value].type == 0) {
                            if (((Ref)this.heapObjects[this.value]).kind == 48 && ((Ref)this.heapObjects[this.value]).typeId == this.typeId) {
                                this.locals[this.destIndex] = 1;
                            }
                        } else if (Interpreter.isCompatible(this.heap.valueRefs[this.value].type, this.typeId)) {
                            this.locals[this.destIndex] = 1;
                        }
                    }
                    break;

                // Sets up an entry method in place without pushing a frame: a skipped short, the
                // type table number, then two bytes kept in mainClass and mainMethod. The Layout
                // built here has classId codeIndex and starts at the next byte, so relative jumps
                // in the code that follows count from there.
                case 90: { // METHOD_BEGIN
                    this.readShort();
                    int typeTableIndex = this.readShort();
                    this.mainClass = this.code[++this.ip] & 0xff;
                    this.mainMethod = this.code[++this.ip] & 0xff;
                    this.localTypes = this.typeTables[typeTableIndex];
                    // Fresh zeroed locals sized from the type table.
                    this.locals = new int[this.localTypes.length];
                    this.currentMethod = new Layout();
                    // classId here is codeIndex, so a call made from this code saves this Layout
                    // and popFrame later returns to block codeIndex.
                    this.currentMethod.classId = (short)this.codeIndex;
                    this.currentMethod.codeStart = this.ip + 1;
                    this.currentMethod.localTypes = this.localTypes;
                    break;
                }

                // Drops the reference to block codeIndex from codeBlocks and stops run.
                case 91: // METHOD_END
                    this.codeBlocks[this.codeIndex] = null;
                    return true;

                // An inline constant pool: the 2-byte length is followed by the pool bytes, which
                // are skipped. The current array and the pool start are remembered so
                // LOAD_CONST_DATA can read them later.
                case 100: { // CONST_POOL
                    int skipLength = this.readShort();
                    this.savedCode = this.code;
                    this.codeStart = this.ip + 1;
                    // Skipping by length leaves ip on the pool's last byte, so the next opcode is
                    // the first byte after it.
                    this.ip += skipLength;
                    break;
                }

                // Inline literal sized by the destination slot's type: 4 big-endian bytes for type
                // 1, one signed byte for types 2 and 4, two bytes through readShort, giving 0 to
                // 65535, for types 3 and 5. Example: FF FF FF FE loads -2 into a type-1 slot, and
                // FE loads -2 into a type-4 slot. Other slot types read no bytes.
                case 102: // LOAD_CONST
                    this.destIndex = this.code[++this.ip] & 0xff;
                    switch (this.localTypes[this.destIndex]) {
                        case 1 -> this.locals[this.destIndex] = (this.code[++this.ip] << 24
                                                                 | (this.code[++this.ip] & 0xff) << 16
                                                                 | (this.code[++this.ip] & 0xff) << 8
                                                                 | this.code[++this.ip] & 0xff);
                        case 2, 4 -> this.locals[this.destIndex] = this.code[++this.ip];
                        case 3, 5 -> this.locals[this.destIndex] = this.readShort();
                    }
                    break;

                // One byte is skipped, then a 2-byte offset into the last constant pool and a
                // destination slot. The pool byte at that offset is a tag: 48 hands the entry to
                // Interpreter.readConstant, 64 decodes an array with decodeValue, whose type byte
                // follows the tag. Other tags leave the slot unchanged.
                case 103: // LOAD_CONST_DATA
                    this.ip++;
                    // branchTarget is reused here as an absolute position in savedCode, not as a
                    // jump target.
                    this.branchTarget = this.codeStart + this.readShort();
                    this.destIndex = this.code[++this.ip] & 0xff;

                    switch (this.savedCode[this.branchTarget]) {
                        case 48 -> Interpreter.readConstant(this.locals, this.destIndex, this.savedCode, this.branchTarget);
                        case 64 -> {
                            this.decodeValue(this.locals, this.destIndex, this.savedCode[this.branchTarget + 1], this.branchTarget + 1);
                        }
                    }
                    break;

                // Any opcode without a case, such as 11 to 13 or 59 and 60, prints the VM stack
                // and throws NullPointerException.
                default:
                    System.out.println("unknown instruction!");
                    this.printCrashTrace();
                    throw new NullPointerException();
            }
        }
    }

    /**
     * Operands: destination, array slot, dimension count byte, then one index slot per dimension.
     * Every level, including the last, is read as int[], so it serves int and reference arrays.
     */
    private void loadArrayElement() {
        this.destIndex = this.code[++this.ip] & 0xff;
        this.value = this.locals[this.code[++this.ip] & 0xff];
        byte dims = this.code[++this.ip];
        this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];

        while (dims > 1) {
            this.value = ((int[])this.heapArrays[this.value])[this.fieldIndex];
            this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
            dims--;
        }
        this.locals[this.destIndex] = ((int[])this.heapArrays[this.value])[this.fieldIndex];
    }

    /**
     * Operands: array slot, dimension count byte, index slots, then the value slot, read last
     * after the walk reaches the innermost array.
     */
    private void storeArrayElement() {
        this.objRef = this.locals[this.code[++this.ip] & 0xff];
        byte dims = this.code[++this.ip];
        this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];

        while (dims > 1) {
            this.objRef = ((int[])this.heapArrays[this.objRef])[this.fieldIndex];
            this.fieldIndex = this.locals[this.code[++this.ip] & 0xff];
            dims--;
        }
        ((int[])this.heapArrays[this.objRef])[this.fieldIndex] = this.locals[this.code[++this.ip] & 0xff];
    }

    /**
     * Operands: destination, class index, constructor name id, then constructor arguments. The
     * object gets slotCount + 1 ints with slot 0 set to the class index, and its handle is written
     * to the destination before the constructor frame is pushed, so the caller's slot already
     * holds it.
     */
    private void allocateObject() {
        this.destIndex = this.code[++this.ip] & 0xff;
        this.typeId = this.code[++this.ip];
        this.subType = this.code[++this.ip];
        this.receiver = this.heap.allocObject(this.typeId, this.classes[this.typeId].slotCount + 1);
        this.locals[this.destIndex] = this.receiver;
        this.heapInts[this.receiver][0] = this.typeId;

        // The constructor is found by name id through findMethod on the new object's class, as for
        // a virtual call, and receives the object in slot 0.
        Layout constructor = this.findMethod(this.heap.instanceRefs[this.receiver].type, this.subType);
        int[] ctorLocals = new int[constructor.localTypes.length];
        ctorLocals[0] = this.receiver;

        for (int arg = 0; arg < constructor.argSlots.length; arg++) {
            ctorLocals[constructor.argSlots[arg]] = this.locals[this.code[++this.ip] & 0xff];
        }
        this.invoke(ctorLocals, constructor);
    }

    /**
     * Searches virtual methods by name id from classId up the superIndex chain until class 0. Each
     * class's array is scanned from its end, so among duplicate name ids the last wins, and a
     * subclass entry hides the superclass entry. Returns null if no class on the chain has the
     * name.
     */
    public final Layout findMethod(byte classId, byte nameId) {
        while (classId != 0) {
            ClassDef classDef = this.classes[classId];
            for (int i = classDef.virtualCount - 1; i >= 0; i--) {
                if (classDef.virtualMethods[i].nameId == nameId) {
                    return classDef.virtualMethods[i];
                }
            }
            classId = classDef.superIndex;
        }
        return null;
    }

    /**
     * Direct lookup in a class's static method table, with no inheritance.
     */
    public final Layout getMethodAt(int classIndex, int methodIndex) {
        return this.classes[classIndex].methods[methodIndex];
    }

    /**
     * Pushes the caller's method, slot types, locals and ip into the next pooled Frame and makes
     * layout current, with locals as its registers. Nothing executes here: run's next fetch reads
     * the callee's first opcode, because ip is set one before codeStart.
     */
    public final void invoke(int[] locals, Layout layout) {
        // When the pool is full it grows by 32, from 64 to 96 frames for example; existing frames
        // are carried over and only the new tail gets fresh Frame objects.
        if (this.frameCount == this.frames.length) {
            Frame[] newFrames = new Frame[this.frameCount + 32];
            System.arraycopy(this.frames, 0, newFrames, 0, this.frameCount);
            for (int i = newFrames.length - 1; i >= this.frameCount; i--) {
                newFrames[i] = new Frame();
            }
            this.frames = newFrames;
        }

        Frame frame = this.frames[this.frameCount];
        frame.layout = this.currentMethod;
        frame.savedLocalTypes = this.localTypes;
        frame.savedLocals = this.locals;
        // ip here still points at the call's last operand byte, which is where RETURN resumes to
        // read its destination slot.
        frame.returnIp = this.ip;
        this.frameCount++;

        this.currentMethod = layout;
        this.localTypes = layout.localTypes;
        this.locals = locals;
        this.ip = layout.codeStart - 1;
        // The callee's classId selects its code block, so methods in different blocks can call
        // each other.
        this.methodId = layout.classId;
        this.code = this.codeBlocks[this.methodId];
    }

    /**
     * Restores the caller saved by invoke and selects its code block again from the restored
     * layout. The popped frame's references are then cleared so the pool does not keep those
     * arrays reachable.
     */
    private void popFrame() {
        this.frameCount--;
        this.currentMethod = this.frames[this.frameCount].layout;
        this.localTypes = this.frames[this.frameCount].savedLocalTypes;
        this.locals = this.frames[this.frameCount].savedLocals;
        this.ip = this.frames[this.frameCount].returnIp;
        this.methodId = this.currentMethod.classId;
        this.code = this.codeBlocks[this.methodId];

        Frame frame = this.frames[this.frameCount];
        frame.layout = null;
        frame.savedLocalTypes = null;
        frame.savedLocals = null;
    }

    /**
     * Runs each handler collected in a Batch to completion, in order. A placeholder frame is
     * pushed first so every handler returns into it and ends its run; popping it at the end
     * restores the state current before the call. Each handler gets its stored object handle in
     * slot 0 and the shared batch arguments in its argSlots.
     */
    public final void dispatchEvent(Batch batch) {
        // invoke with null locals and a fresh Layout saves the caller's real state; the
        // placeholder itself is never run by this method.
        this.invoke(null, new Layout());
        for (int i = 0; i < batch.count; i++) {
            Layout layout = batch.layouts[i];
            int[] args = new int[layout.localTypes.length];
            args[0] = batch.ids[i];
            // batch.args are the same for every handler and are copied into each one's own
            // argument slots, so argCount must not exceed any handler's argSlots length.
            for (int arg = batch.argCount - 1; arg >= 0; arg--) {
                args[layout.argSlots[arg]] = batch.args[arg];
            }
            this.invoke(args, layout);
            // run starts at the ip invoke just set, codeStart - 1, and returns once the handler's
            // return pops back to the placeholder's ip.
            this.run(this.currentMethod.classId, this.ip);
        }
        // Removes the frame pushed by the placeholder invoke at the top, so the caller resumes
        // with its own method, locals and ip.
        this.popFrame();
    }

    /**
     * Walks from classId up the superIndex chain. A target of 0 accepts anything, and reaching
     * class 0 without a match gives false. Example: with class 3 extending 2 extending the root,
     * isSubtype(3, 2) is true and isSubtype(2, 3) is false.
     */
    private boolean isSubtype(byte classId, byte targetId) {
        if (targetId == 0) {
            return true;
        }
        while (classId != 0) {
            if (classId == targetId) {
                return true;
            }
            classId = this.classes[classId].superIndex;
        }
        return false;
    }

    /**
     * Two type records match when dimensions and kind are equal and their element types relate:
     * kind 16 by isSubtype, every other kind by Interpreter.isCompatible. The test is one-way,
     * which is why the cast opcodes try both orders.
     */
    private boolean isSameType(byte type1, byte type2) {
        if (this.typeInfos[type1].dims == this.typeInfos[type2].dims &&
            this.typeInfos[type1].kind == this.typeInfos[type2].kind) {
            if (this.typeInfos[type1].kind == 16) {
                return this.isSubtype(this.typeInfos[type1].refId, this.typeInfos[type2].refId);
            }
            return Interpreter.isCompatible(this.typeInfos[type1].refId, this.typeInfos[type2].refId);
        }
        return false;
    }

    /**
     * Builds an array constant from savedCode starting after pos, stores its handle in
     * values[index], and returns the position of the last byte consumed so callers continue from
     * there. The data is a 2-byte element count followed by the elements; nested arrays use the
     * same format recursively.
     */
    private int decodeValue(int[] values, int index, byte type, int pos) {
        // Example: bytes 00 03 give a count of 3.
        int count = (this.savedCode[++pos] & 0xff) << 8 | this.savedCode[++pos] & 0xff;

        if (this.typeInfos[type].dims > 1) {
            values[index] = this.heap.store(type, new int[count]);
            int elemType = 0;

            // find the type with one dimension less
            while (elemType < this.typeInfos.length) {
                if (this.typeInfos[elemType].kind == this.typeInfos[type].kind &&
                    this.typeInfos[elemType].refId == this.typeInfos[type].refId &&
                    this.typeInfos[elemType].dims == this.typeInfos[type].dims - 1) {
                    break;
                }
                elemType++;
            }

            // Each inner array's handle lands in the outer int[] at k, and pos is threaded through
            // so each element starts where the previous one ended.
            for (int k = 0; k < count; k++) {
                pos = this.decodeValue((int[])this.heapArrays[values[index]], k, (byte)elemType, pos);
            }
        } else {
            switch (this.typeInfos[type].kind) {
                // Ints are 4 big-endian bytes each, so 00 00 01 00 is 256.
                case 1 -> {
                    int[] ints = new int[count];
                    values[index] = this.heap.store(type, ints);
                    for (int k = 0; k < count; k++) {
                        ints[k] = ((this.savedCode[++pos] & 0xff) << 24
                                   | (this.savedCode[++pos] & 0xff) << 16
                                   | (this.savedCode[++pos] & 0xff) << 8
                                   | this.savedCode[++pos] & 0xff);
                    }
                }
                case 2 -> {
                    boolean[] booleans = new boolean[count];
                    values[index] = this.heap.store(type, booleans);
                    for (int k = 0; k < count; k++) {
                        booleans[k] = this.savedCode[++pos] != 0;
                    }
                }
                case 3 -> {
                    char[] chars = new char[count];
                    values[index] = this.heap.store(type, chars);
                    for (int k = 0; k < count; k++) {
                        chars[k] = (char)((this.savedCode[++pos] & 0xff) << 8 | this.savedCode[++pos] & 0xff);
                    }
                }
                // Bytes are copied as one block and pos advanced by count in a single step.
                case 4 -> {
                    byte[] bytes = new byte[count];
                    values[index] = this.heap.store(type, bytes);
                    System.arraycopy(this.savedCode, pos + 1, bytes, 0, count);
                    pos += count;
                }
                case 5 -> {
                    short[] shorts = new short[count];
                    values[index] = this.heap.store(type, shorts);
                    for (int k = 0; k < count; k++) {
                        shorts[k] = (short)((this.savedCode[++pos] & 0xff) << 8 | this.savedCode[++pos] & 0xff);
                    }
                }
                // Reference elements are 2-byte pool offsets relative to codeStart; each is
                // resolved by Interpreter.readConstant into the refs array.
                case 48 -> {
                    int[] refs = new int[count];
                    values[index] = this.heap.store(type, refs);
                    for (int k = 0; k < count; k++) {
                        int constIndex = (this.savedCode[++pos] & 0xff) << 8 | this.savedCode[++pos] & 0xff;
                        Interpreter.readConstant(refs, k, this.savedCode, this.codeStart + constIndex);
                    }
                }
            }
        }
        return pos;
    }

    /**
     * Reads two bytes big-endian as an unsigned value from 0 to 65535, so 01 2C gives 300, and
     * leaves ip on the second byte.
     */
    private int readShort() {
        return (this.code[++this.ip] & 0xff) << 8 | this.code[++this.ip] & 0xff;
    }

    /**
     * Prints the executing method and then every saved frame from innermost to outermost; frames
     * whose layout starts at code offset 0 are reported as event invocations.
     */
    public final void printCrashTrace() {
        System.out.println("VM Crash:");
        System.out.println("\tmethod: " + this.currentMethod.classId + " # " + this.currentMethod.codeStart + "; ip = " + this.ip);

        int i = this.frameCount - 1;
        while (i >= 0) {
            if (this.frames[i].layout.codeStart == 0) {
                System.out.println("\tevent invocation");
            } else {
                System.out.println("\tmethod: " + this.frames[i].layout.classId + " # " + this.frames[i].layout.codeStart + "; ip = " + this.frames[i].returnIp);
            }
            i--;
        }
    }
}
