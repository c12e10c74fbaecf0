package com.mivorio.dev94242.app96775;

import java.util.NoSuchElementException;

/**
 * Circular char buffer similar to ArrayDeque that allows adding
 * chars at both ends and removing them from the front. When full,
 * the oldest chars are overwritten.
 *
 */
public final class CharRingBuffer 
{

    
    /**
     * The length is always a power of two, so masking with length - 1 wraps an index without a
     * modulo.
     */
    private final char[] elements;
    private int head;
    private int count;
    
    
    /**
     * Always elements.length - 1, e.g. binary 1111 for a length of 16.
     */
    private int mask;
    

    
    /**
     * Creates a new ring buffer whose capacity is the specified capacity
     * rounded up to a power of two.
     * 
     * @param capacity initial capacity of ring buffer.
     */
    public CharRingBuffer(int capacity) 
    {
        // Capacities below 4 become 4.
        int initialCapacity = 4;
        if (capacity >= initialCapacity) 
        {
            // Rounds up to a power of two: 10 becomes 9, the bits are spread to give 15, and the
            // increment gives 16. An exact 16 becomes 15, then 16 again.
            initialCapacity = capacity - 1;
            
            initialCapacity |= (initialCapacity >>>  1);
            initialCapacity |= (initialCapacity >>>  2);
            initialCapacity |= (initialCapacity >>>  4);
            initialCapacity |= (initialCapacity >>>  8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;
        }
        
        elements = new char[initialCapacity];
        
        mask = elements.length - 1;
    }
    
    
    /**
     * An out-of-range index returns char 0 instead of throwing, so a stored zero looks the same.
     */
    public final char charAt(int index)
    {
        if (index < 0 || index >= count)
            return 0;
        
        return elements[(head + index) & mask];
    }
    
    
    /**
     * Free slots left. At zero, further adds overwrite existing chars instead of failing.
     */
    public final int remaining()
    {
        return elements.length - count;
    }
    
    
    /**
     * Indicates whether the last chars of this buffer match
     * the specified chars.
     * 
     * @param c chars to search for.
     * @return true if the buffer ends with the specified chars.
     */
    public final boolean endsWith(char[] c) 
    {
        // if we don't have enough to make a match, don't bother checking.
        if (count < c.length)
            return false;
        
        final int localsize = c.length;
        
        // Compares the last c.length chars. E.g. length 8, head 6, count 5, 3 chars: k = 2 + 6 =
        // 8, so slots 0, 1, 2 are read after masking.
        final int localhead = head;
        
        // position of the first char to compare: the last c.length chars
        int k = (count - c.length) + localhead;

        // loop as many times as we have characters in our string to match
        for (int h = 0; h < localsize; ++h)
        {
            if (elements[(k + h) & mask] != c[h])
                return false;
        }
        
        return true;
    }
    
    
    /**
     * Indicates whether the last chars of this buffer match
     * the specified CharSequence.
     * 
     * @param c CharSequence to search for.
     * @return true if the buffer ends with the specified CharSequence.
     */
    public final boolean endsWith(CharSequence c) 
    {
        // if we don't have enough to make a match, don't bother checking.
        if (count < c.length())
            return false;
        
        // Same end-of-buffer match as the char[] form; an empty sequence always matches.
        final int localsize = c.length();
        
        final int localhead = head;
        
        // position of the first char to compare: the last c.length() chars
        int k = (count - c.length()) + localhead;

        // loop as many times as we have characters in our string to match
        for (int h = 0; h < localsize; ++h)
        {
            if (elements[(k + h) & mask] != c.charAt(h))
                return false;
        }
        
        return true;
    }
    
    
    /**
     * Inserts the specified char at the front of this RingBuffer.
     * 
     * @param e char element to add.
     */
    public final void addFirst(char e) 
    {
        // Steps head back one slot with wraparound. When full, this slot holds the last char, so
        // addFirst overwrites the back end and count stays the same.
        head = (head - 1) & mask;
        elements[head] = e;
        if (count != elements.length)
            ++count;
    }
    

    /**
     * Retrieves and removes the head of this RingBuffer.
     * 
     * @return the head of this buffer.
     */
    public final char removeFirst() 
    {
        // Throws on an empty buffer, while the peek methods return 0 instead.
        if (0 == count) 
        {
            throw new NoSuchElementException();
        }
        
        char x = elements[head];
        
        head = (head + 1) & mask;
        --count;
        
        return x;
    }

    
    /**
     * Retrieves, but does not remove, the head of this RingBuffer.
     * 
     * @return the head of this buffer, or NULL_CHAR (0x000000) if this buffer is empty.
     */
    public final char peekFirst() 
    {
        if (count == 0) 
        {
            return 0x000000;
        }
        return elements[head];
    }

    
    /**
     * Retrieves, but does not remove, the tail (last element) of this RingBuffer.
     * This method returns NULL_CHAR (0x000000) only if the RingBuffer is empty.
     * 
     * @return the tail of this buffer, or 0x000000 if this buffer is empty.
     */
    public final char peekLast() 
    {
        if (count == 0) 
        {
            return 0x000000;
        }
        return elements[(head + count - 1) & mask];
    }
            
    
    /**
     * Adds the specified element at the end of this RingBuffer.
     * @param e the element to add.
     */
    public final boolean add(char e) 
    {
        // Writes one slot past the last char. When full, that slot is head, so the front char is
        // overwritten and head moves on, e.g. length 4, head 1: index 1 is written and head
        // becomes 2.
        elements[(head + count) & mask] = e;
        if (count == elements.length) 
        {
            head = (head + 1) & mask;
        } 
        else 
        {
            ++count;
        }
        
        return true;
    }
    

    /**
     * Returns the number of elements stored in this RingBuffer.
     * 
     * @return the number of elements stored in this buffer.
     */
    public final int size() 
    {
        return count;
    }

    
    @Override
    public final String toString() 
    {
        char[] chars = new char[count];
        if (count > 0) 
        {
            // tail is the slot after the last char. When full, it equals head.
            int tail = (head + count) & mask;
            if (head < tail) 
            {
                System.arraycopy(elements, head, chars, 0, count);
            } 
            else if (head == 0) 
            {
              // list hasn't wrapped yet
                System.arraycopy(elements, 0, chars, 0, count);
            } 
            else if (head >= tail) 
            {
                // Wrapped case, also taken when full with head above 0. E.g. length 8, head 6,
                // count 5: 2 chars come from 6 onward, then tail = 3 chars from 0.
                int headerlen = elements.length - head;
                System.arraycopy(elements, head, chars, 0, headerlen);
                System.arraycopy(elements, 0, chars, headerlen, tail);
            }
        }
        
        return new String(chars);
    }

}
