/*
 * Writes tagged log lines to standard output, with a level letter (E, W, I, D, V) after the tag.
 * The overloads that take a Throwable append it to the line and also print its stack trace.
 */
package com.welnorex.podcast;

public final class Logger
{
  public static void error(String tag, String string)
  {
    System.out.println(tag + "/E: " + string);
  }

  public static void error(String tag, String string, Throwable t)
  {
    System.out.println(tag + "/E: " + string + " - " + t);
    // The stack trace goes to standard error, separately from the message line on standard output.
    t.printStackTrace();
  }

  public static void warn(String tag, String string)
  {
    System.out.println(tag + "/W: " + string);
  }

  public static void warn(String tag, String string, Throwable t)
  {
    System.out.println(tag + "/W: " + string + " - " + t);
    t.printStackTrace();
  }

  public static void info(String tag, String string)
  {
    System.out.println(tag + "/I: " + string);
  }

  public static void info(String tag, String string, Throwable t)
  {
    System.out.println(tag + "/I: " + string + " - " + t);
    t.printStackTrace();
  }

  public static void debug(String tag, String string)
  {
    System.out.println(tag + "/D: " + string);
  }

  public static void verbose(String tag, String string)
  {
    System.out.println(tag + "/V: " + string);
  }
}
