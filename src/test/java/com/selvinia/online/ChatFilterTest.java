package com.selvinia.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** J34: what ChatFilter.clean stars out, and what it must leave alone. */
class ChatFilterTest {

  @Test
  void starsBadWordsInTheirDisguises() {
    // a word, with the words around it kept as typed
    assertEquals("You **** now", ChatFilter.clean("You shit now"));
    // leetspeak and repeated letters
    assertEquals("**** and *****", ChatFilter.clean("sh1t and b!tch"));
    assertEquals("******", ChatFilter.clean("fuuuck"));
    // single letters spaced out, and a word split in two
    assertEquals("ok * * * * off", ChatFilter.clean("ok f u c k off"));
    assertEquals("** **", ChatFilter.clean("fu ck"));
    // phrases over two or three words
    assertEquals("just **** ********", ChatFilter.clean("just kill yourself"));
    assertEquals("** ***", ChatFilter.clean("go die"));
    // whole-word entries, with an ending, only as whole words (a token is starred with its punctuation)
    assertEquals("what an **** *****", ChatFilter.clean("what an ass, tards"));
    assertEquals("a classic passage by dickens", ChatFilter.clean("a classic passage by dickens"));
    // ordinary words that hold a listed word or are one with an ending, and short words that join into one
    String plain = "cumin and spices, two cokes, we hoed and are hoeing; shiitake, a snigger, my pen is here, an us thing";
    assertEquals(plain, ChatFilter.clean(plain));
  }
}
