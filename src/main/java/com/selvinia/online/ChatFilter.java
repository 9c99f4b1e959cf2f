package com.selvinia.online;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stars out bad words in chat. Every message is matched against a word
 * list that also catches the letter-swap and symbol tricks people use to
 * slip past ("fvck", "sh1t", "b!tch"), and whatever it catches goes out
 * starred.
 */
public final class ChatFilter {

  // Bad anywhere inside a word.
  private static final String[] ANYWHERE = {
      "fuck", "fuk", "fuq", "fck", "fcuk", "fvck", "phuck", "phuk",
      "shit", "shyt",
      "bitch", "biatch", "btch",
      "cunt", "kunt",
      "pussy", "whore", "slut", "skank",
      "faggot", "fagot",
      "nigger", "nigga", "nigg",
      "retard",
      "porn", "penis", "vagina", "dildo", "blowjob", "handjob", "jizz",
      "cumshot", "cumming", "titties", "tittie", "boobs", "boobies",
      "asshole", "arsehole", "dumbass", "jackass", "asshat", "asswipe",
      "dickhead", "dickwad", "douche", "bastard", "wanker", "bollock",
      "goddamn", "dammit", "damnit",
      "tranny", "wetback", "kike", "chink", "nazi",
      "hentai", "milf", "orgasm", "masturbat", "jerkoff", "cocksuck",
      "twat", "molest", "pedophil", "piss"
  };

  // Only bad as a *whole cleaned-up word* — "ass" is fine inside "class",
  // "dick" inside "dickens". A flat substring match would nuke innocent
  // chat; this one cleans up first, then only ever eats words that ARE
  // these, optionally with one of the ENDINGS.
  private static final String[] WHOLE = {
      "ass", "arse", "azz", "dick", "dik", "dck", "cock", "cok",
      "cum", "fag", "fk", "fu", "fuc", "sht", "tit", "tits",
      "anal", "anus", "sex", "sexy", "nude", "nudes", "nudity",
      "rape", "raping", "rapist", "pedo", "stfu", "gtfo", "wtf",
      "omfg", "lmfao", "ffs", "mf", "mfer", "smd", "kys",
      "coon", "gook", "spic", "dyke", "crap", "crappy", "damn", "hoe",
      "thot", "prick", "boner", "horny", "bj", "slag", "tard"
  };

  // Whole phrases that would be vicious in chat without being a single
  // naughty word — still starred.
  private static final String[] PHRASES = {
      "killyourself", "killurself", "killyoself", "hangyourself",
      "neckyourself", "godie"
  };

  // Endings allowed after a WHOLE word ("tards", "raped").
  private static final String ENDINGS = "(?:s|es|d|ed|er|ers|ing|in|z)?";

  // Ordinary words that hold a listed word, or are one with an ENDING
  // ("shiitake", "spices"), and ordinary short words that join into one
  // ("pen is"): left alone, whatever else is around them.
  private static final Set<String> ORDINARY = Set.of(
      "spice", "cumin", "cokes", "hoed", "hoeing", "shiitake", "snigger",
      "pen is", "an us");

  private static final Pattern ANYWHERE_PATTERN =
      Pattern.compile(alternation(ANYWHERE));
  private static final Pattern WHOLE_PATTERN =
      Pattern.compile("(?:" + alternation(WHOLE) + ")" + ENDINGS);
  private static final Pattern PHRASE_PATTERN =
      Pattern.compile(alternation(PHRASES));
  private static final Pattern TOKEN = Pattern.compile("\\S+");

  private ChatFilter() {
  }

  /**
   * Build one big alternation where every character may be repeated
   * ("f+u+c+k+"), so "fuck", "fuckkk" and "fukk" all match in one regex.
   */
  private static String alternation(String[] words) {
    StringBuilder out = new StringBuilder("(?:");
    for (int i = 0; i < words.length; i++) {
      if (i > 0) {
        out.append('|');
      }
      for (char c : words[i].toCharArray()) {
        out.append(c).append('+');
      }
    }
    return out.append(')').toString();
  }

  /**
   * @return the message with every bad word turned to asterisks, the words
   * around it left exactly as typed.
   */
  public static String clean(String message) {
    List<int[]> spans = new ArrayList<>();
    List<String> norms = new ArrayList<>();
    Matcher tokens = TOKEN.matcher(message);
    while (tokens.find()) {
      spans.add(new int[]{tokens.start(), tokens.end()});
      norms.add(normalize(tokens.group()));
    }
    int n = norms.size();
    boolean[] stars = new boolean[n];
    for (int i = 0; i < n; i++) {
      stars[i] = isBad(norms.get(i));
    }

    // "f u c k" — single letters spaced out to dodge word-based matching.
    // A run of at least two single letters is joined into one word before
    // it is judged.
    for (int i = 0; i < n; ) {
      int j = i;
      StringBuilder run = new StringBuilder();
      while (j < n && norms.get(j).length() == 1) {
        run.append(norms.get(j));
        j++;
      }
      if (j - i >= 2 && isBad(run.toString())) {
        for (int k = i; k < j; k++) {
          stars[k] = true;
        }
      }
      i = Math.max(j, i + 1);
    }

    // "fu ck", "kill yourself": two short words that together are exactly
    // a bad word, or two or three words that together make a phrase.
    for (int i = 0; i < n; i++) {
      String pair = i + 1 < n ? norms.get(i) + norms.get(i + 1) : null;
      if (pair != null && norms.get(i).length() <= 3
          && norms.get(i + 1).length() <= 3
          && !norms.get(i).isEmpty() && !norms.get(i + 1).isEmpty()
          && !ORDINARY.contains(norms.get(i) + " " + norms.get(i + 1))
          && isExactlyBad(pair)) {
        stars[i] = stars[i + 1] = true;
      }
      if (pair != null && PHRASE_PATTERN.matcher(pair).matches()) {
        stars[i] = stars[i + 1] = true;
      }
      if (i + 2 < n
          && PHRASE_PATTERN.matcher(pair + norms.get(i + 2)).matches()) {
        stars[i] = stars[i + 1] = stars[i + 2] = true;
      }
    }

    StringBuilder out = new StringBuilder(message);
    for (int i = 0; i < n; i++) {
      if (stars[i]) {
        for (int c = spans.get(i)[0]; c < spans.get(i)[1]; c++) {
          out.setCharAt(c, '*');
        }
      }
    }
    return out.toString();
  }

  private static boolean isBad(String norm) {
    for (String word : ORDINARY) {
      norm = norm.replace(word, " ");
    }
    return !norm.isEmpty()
        && (ANYWHERE_PATTERN.matcher(norm).find()
        || WHOLE_PATTERN.matcher(norm).matches());
  }

  private static boolean isExactlyBad(String norm) {
    return ANYWHERE_PATTERN.matcher(norm).matches()
        || WHOLE_PATTERN.matcher(norm).matches();
  }

  /**
   * Lower-case the word, turn common leetspeak digits and symbols into
   * letters ("sh1t" -> "shit") and drop everything that isn't a-z.
   */
  static String normalize(String word) {
    StringBuilder out = new StringBuilder(word.length());
    for (char c : word.toLowerCase().toCharArray()) {
      char ch = switch (c) {
        case '@', '4' -> 'a';
        case '8' -> 'b';
        case '0' -> 'o';
        case '1', '!', '|' -> 'i';
        case '$', '5' -> 's';
        case '3' -> 'e';
        case '7', '+' -> 't';
        case '9' -> 'g';
        default -> c;
      };
      if (ch >= 'a' && ch <= 'z') {
        out.append(ch);
      }
    }
    return out.toString();
  }
}
