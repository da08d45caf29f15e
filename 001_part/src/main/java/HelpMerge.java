/*
 * Merges the table of contents, index and full-text search data of each agent listed in
 * PackageOrder.txt into the master help set under the fw directory, in one run started from main.
 * The constructor does all the work in a fixed order. It collects the agent whdata directories and
 * reads each agent's contents, index and topics pieces into shared buffers, with their urls
 * prefixed. It then renumbers each agent's search chunk references to follow the master's and
 * calls makeIndex, changeIndex2, writeData, search and cleanup. makeIndex must run before
 * changeIndex2, which reads the index it writes, and the topics must be written before search
 * counts them. Files are read and written whole as ISO-8859-1 text and cut apart at fixed string
 * offsets, and a missing fts file or a failed write ends the process through goTerminate.
 */
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Stack;
import com.objectspace.jgl.predicates.LessCollator;
import com.objectspace.jgl.predicates.LessNumber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class HelpMerge merges help contents, help index, and help search data for the installed agents
 */
public final class HelpMerge{
    
   //data needed for the program
   //these constants should normally never get changed
   private final String ENDL;
   private final String SEPARATOR;
   /**
    * Locale subdirectory taken from candle.help.lang; when it is empty there is no locale
    * directory, and readData climbs one level less in its url prefix.
    */
   private final String lang;
   /**
    * Help root inside an agent directory, starting and ending with the separator, for example
    * /resources/help/ or, with lang set to de, /resources/help/de/.
    */
   private final String MAINPATH;
   private final String PATH;
   private final String CONTENTS;
   private final String INDEX;
   private final String INDEX2;
   private final String SEARCH;
   private final String SEARCH2;
   private final String TOPICS;

   /**
    * Set from the constructor argument; main turns it on when any command-line argument is given.
    */
   boolean LogMore = false;

   /**
    * One File per accepted agent, its absolute whdata directory, kept in PackageOrder.txt order,
    * which is also the order agent pieces are appended in.
    */
   private Vector agents;
   /**
    * Master whdata directory, relative to the working directory; every merged file is read from
    * and written back to it.
    */
   private File fw;
     
   /**
    * Agent pieces collected per file type; newIndex later also takes the master's keys in
    * makeIndex, and newSearch takes the master's search data in search.
    */
   private StringBuffer newContents;
   private StringBuffer newIndex;
   private StringBuffer newIndex2;
   private StringBuffer newSearch;
   private StringBuffer newTopics;
     
   /**
    * First free chunk number for the next agent's search references; it starts one past the
    * master's last topic index.
    */
   private int nextChunk;
    
   public HelpMerge( boolean aLogMore ){
      ENDL = System.getProperty( "line.separator" );
      SEPARATOR = System.getProperty( "file.separator" );
      lang = System.getProperty( "candle.help.lang", "" );
      MAINPATH = getLocalePath( SEPARATOR + "resources" + SEPARATOR + "help" + SEPARATOR, lang );
      PATH = MAINPATH + "whdata" + SEPARATOR;

      // help data file names
      CONTENTS = "whtdata0.xml";
      INDEX = "whidata0.xml";
      INDEX2 = "whidx.xml";
      SEARCH = "whfwdata0.xml";
      SEARCH2 = "whfts.xml";
      TOPICS = "whftdata0.xml";

      newContents = new StringBuffer();
      newIndex = new StringBuffer();
      newIndex2 = new StringBuffer();
      newSearch = new StringBuffer();
      newTopics = new StringBuffer();

      agents = new Vector(1,5);

      fw = new File( "fw" + PATH );

      nextChunk = 0;
      long startTime = System.currentTimeMillis();

      LogMore = aLogMore;

      // readFile returns null for a missing file, so an empty order accepts no agents and the
      // constructor ends with the "Unable to find" message.
      String order = readFile( "PackageOrder.txt" );
      if ( order == null ) order = "";


      // Each character of the line separator is its own delimiter, so CR and LF both split lines
      // and blank lines are dropped.
      StringTokenizer tokens = new StringTokenizer(order,ENDL);

      //test the Packageorder.txt file
      while ( tokens.hasMoreTokens() ){
         String token = tokens.nextToken();
         // Lines without a space are skipped entirely, not even logged.
         if ( token.indexOf(" ") != -1 ){
            // the installation location is the part before the first space
            token = token.substring( 0, token.indexOf(" ") );
            String log = "";
            // Only locations beginning with k or K are tried; any other token is just logged as
            // not tried.
            if ( token.toLowerCase().startsWith("k") ){
               log = "Trying " + token;
               File testfile = new File( token );
               // The token is resolved against the working directory and PATH starts with a
               // separator, so k1 gives a path such as /work/k1/resources/help/whdata/.
               File testpath = new File(testfile.getAbsolutePath().concat( PATH ) );
               if (testpath.exists()){
                  //set this up so we know later what agent we are working on
                  agents.addElement( testpath );
                  log = log + " - will process files in: " + testpath;
               }
            }
            else
               log = "Not trying " + token;
      
            if ( LogMore )
               System.out.println( log );
         }
      }
      
      // Nothing is merged unless the master directory exists and at least one agent directory was
      // found.
      if ( fw.exists() && agents.size() >0 ){
         if ( LogMore )
            System.out.println( "" );

         for ( int i = 0; i<agents.size(); i++ ){//for
            //set the local testpath to the current agent
            File testpath = (File)agents.elementAt( i );

            //merge the help pieces
            System.out.println("Reading the help files for agent " + agentName(testpath));

            // Each offset is the opening tag's length plus two, skipping the tag and the two
            // characters after it: <tocdata> is 9 characters giving 11, <indexdata> 11 giving 13,
            // <ftstdata> 10 giving 12.
            String data = readData( testpath, CONTENTS, 11, "tocdata" );
            if ( data != null ) newContents.append( data );
            data = readData( testpath, INDEX, 13, "indexdata" );
            if ( data != null ) newIndex.append( data );
            data = readData( testpath, TOPICS, 12, "ftstdata" );
            if ( data != null ) newTopics.append( data );

            if ( LogMore ){
                  String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
                  System.out.println("        elapsed time - " + elapsedTime);
            }
         }//for

         //merge the huge search pieces
         if ( LogMore )
            System.out.println( "" );

         System.out.println( "Merging the help files" );

         if ( LogMore )
            System.out.println( "" );

         //get the local search file, master "fw" directory
         String masterSearch2 = readData( fw, SEARCH2, 0, "fts" );

         //cannot find master "fw" files so terminate
         if ( masterSearch2 == null )
            goTerminate( "fw" );

         // The 28 skips the text <tchunkinfo first="0" last=". The number after it is the master's
         // last chunk index, so nextChunk starts one past it; last="41" gives nextChunk=42.
         nextChunk = Integer.parseInt( masterSearch2.substring( masterSearch2.indexOf("<tchunkinfo first=\"0\" last=\"")+28, masterSearch2.indexOf("\"", masterSearch2.indexOf("<tchunkinfo first=\"0\" last=\"")+28) ) )+1;

         for ( int i = 0; i<agents.size(); i++ ){//for
      	     //set the current agent to process and get the search file for that agent
            File testpath = (File)agents.elementAt( i );
		
            if ( LogMore )
               System.out.println("Reading the search file for agent " + agentName(testpath));

                // 12 is the 10 characters of <ftswdata> plus two.
                String agentSearch = readData( testpath, SEARCH, 12, "ftswdata" );

                //get the agent's search2 file and continue processing
                String agentSearch2 = readData( testpath, SEARCH2, 0, "fts" );

                //could not find either search file, or the agent's topics, so skip the agent
                if ( (agentSearch == null && agentSearch2 == null) || !(new File( testpath, TOPICS )).exists() ) continue;

                //could not find agent's search2 file, so terminate
                if ( agentSearch2 == null )
                   goTerminate( agentName(testpath) );

                // chunkCount is this agent's chunk count, its zero-based last index plus one. Its chunks
                // 0..chunkCount-1 become nextChunk..nextChunk+chunkCount-1.
                int chunkCount = Integer.parseInt( agentSearch2.substring( agentSearch2.indexOf("<tchunkinfo first=\"0\" last=\"")+28, agentSearch2.indexOf("\"", agentSearch2.indexOf("<tchunkinfo first=\"0\" last=\"")+28) ) )+1;

                //could not find agent's search file, so skip it; its topics were merged, so nextChunk still moves past them
                if ( agentSearch == null ){ nextChunk+=chunkCount; continue; }

                //renumber the chunks
                for ( int k = chunkCount-1; k >= 0; k-- ){
                   // Counting down keeps a number from being rewritten twice: with nextChunk 1 and
                   // three chunks, counting up would turn 0 into 1, then that 1 into 2. Counting
                   // down, each new value nextChunk+k is larger than every k still to come.
                   agentSearch = replace( agentSearch, "," + k + ",", "," + (nextChunk+k) + "," );
                   // Covers a number preceded by a space instead of a comma, as the first in a
                   // list can be.
                   agentSearch = replace( agentSearch, " " + k + ",", " " + (nextChunk+k) + "," );
                }

                // Moves nextChunk past this agent's chunks so the next agent's numbers follow without
                // overlap.
                nextChunk+=chunkCount;
                newSearch.append( agentSearch );

                if ( LogMore ){
                   String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
                   System.out.println("        elapsed time - " + elapsedTime);
                }
         }//for

         if ( LogMore )
               System.out.println( "" );

         if ( LogMore )
            System.out.println( "makeIndex()" );

         // Sorts the index and writes it to the master; changeIndex2 below reads that written
         // file.
         makeIndex();//makes helpindex

         if ( LogMore ){
            String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
            System.out.println("        elapsed time - " + elapsedTime);
         }

         if ( LogMore )
            System.out.println( "changeIndex2()" );

         changeIndex2();//makes helpidx
         // writeData keeps the master file only up to its closing tag, so the buffers must supply
         // the closing tags themselves.
         newContents.append("</tocdata>");
         newTopics.append("</ftstdata>");

         if ( LogMore ){
            String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
            System.out.println("        elapsed time - " + elapsedTime);
         }

         System.out.println( "Writing data" );

         // The topics file has to be written before search, which counts topic entries in the
         // merged file.
         writeData( CONTENTS, "tocdata", newContents );
         writeData( TOPICS, "ftstdata", newTopics );

         if ( LogMore ){
            String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
            System.out.println("        elapsed time - " + elapsedTime);
         }

         if ( LogMore )
            System.out.println( "search()" );

         search( LogMore );//makes helpfwdata0
	
         if ( LogMore ){
            String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
            System.out.println( "        elapsed time - " + elapsedTime );
         }

         if ( LogMore )
            System.out.println( "cleanup()" );

         // Drops all buffers, so this object cannot run the merge again.
         cleanup();

         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        elapsed time - " + elapsedTime);
         System.out.println("Merge Complete : " + lang);
      }
      else{
         System.out.println("Unable to find any valid help files");
      }
	
   }//end constructor

   /**
    * Returns the directory name just above PATH, for example /work/k1/resources/help/whdata gives
    * k1.
    */
   private String agentName( File file ) {
      // File drops the trailing separator that PATH ends with, so one is added back for
      // indexOf(PATH) to match.
      String filePath = file.getAbsolutePath() + SEPARATOR;
      filePath = filePath.substring(0, filePath.indexOf(PATH));
      int index = filePath.lastIndexOf(SEPARATOR);
      return filePath.substring(index + 1, filePath.length());
   }

   /**
    * Rewrites the last and num attributes of the master whidx.xml to match the merged index
    * written by makeIndex.
    */
   private void changeIndex2(){
      String oldIndex = readFile( fw.getAbsolutePath() + SEPARATOR + INDEX );

      int num = 0;
      // Counts every key name= in the merged index, nested keys included, to give num.
      for ( int p = 0; (p = oldIndex.indexOf( "key name=", p)) != -1; p++ )
         num++;

       // The 10 skips the text key name=" so that newkey is the name value of the last key in the
       // text.
       String key = newIndex.substring( newIndex.toString().lastIndexOf("key name=")+10, newIndex.length() );
       String newkey = key.substring( 0, key.indexOf("\"") );

       newIndex2 = new StringBuffer();
       newIndex2.append( readFile( fw.getAbsolutePath() + SEPARATOR + INDEX2 ) );

       String oldIndex2 = newIndex2.toString();
       newIndex2 = new StringBuffer();
       // Splices newkey in after last=" and num in after num=", keeping everything else; the +6
       // and +5 skip the attribute name, equals sign and opening quote.
       newIndex2.append( oldIndex2.substring(0, oldIndex2.indexOf("last=")+6) ).append( newkey ).append( oldIndex2.substring( oldIndex2.indexOf("\"", oldIndex2.indexOf("last=")+6), oldIndex2.indexOf("num=")+5) ).append( num ).append( oldIndex2.substring( oldIndex2.indexOf("\"", oldIndex2.indexOf("num=")+5), oldIndex2.length() ) );

       writeFile( fw.getAbsolutePath() + SEPARATOR + INDEX2, newIndex2.toString() );
   }

   /**
    * Leaves nextChunk at -1 and every reference null, so any later use of these fields fails.
    */
   private void cleanup(){
      agents.clear();
      agents = null;
      fw = null;
      newContents = null;
      newIndex = null;
      newIndex2 = null;
      newSearch = null;
      newTopics = null;
      nextChunk = -1;
   }

   /**
    * Turns whole seconds into text: 125 gives "2 minutes 5 seconds", 61 gives "1 minute 1 second",
    * 0 gives "0 seconds".
    */
   private String format( long timeInSeconds ){
      StringBuffer formattedTime = new StringBuffer();

      if ( timeInSeconds > 59 ){
         long minutes = timeInSeconds / 60;
         timeInSeconds = timeInSeconds % 60;
         if ( minutes == 1 )
            formattedTime.append( "1 minute " );
         else
            formattedTime.append( minutes ).append( " minutes " );
      }

      if ( timeInSeconds == 1 )
         formattedTime.append( "1 second" );
      else if ( (timeInSeconds > 1 && timeInSeconds < 60 ) || timeInSeconds == 0 )
         formattedTime.append( timeInSeconds ).append( " seconds" );
	
      return formattedTime.toString();
   }

   /**
    * Appends the locale and a separator only when a locale is set.
    */
   private String getLocalePath( String localPath, String localeValues ){
      String toReturn = localPath;

      if ( localeValues.length() != 0 ){
         toReturn = localPath + localeValues + SEPARATOR;
      }

      return toReturn;
   }

   /**
    * Prints the offending file name and exits the JVM with status 0, so callers never continue
    * past it.
    */
   private void goTerminate( String offendingFile ){
      System.out.println("HelpMerge unsuccessful - losted some valid files : " + offendingFile);
      System.exit(0);
   }

   /**
    * Keeps every occurrence of removeThis and puts insertThis right after it, so url=" followed by
    * a.htm becomes url=" followed by p/a.htm when insertThis is p/.
    */
   private String insert( String mainString, String removeThis, String insertThis ){
      int totalPulled = 0;
      int indexFound = 0;
      int pieceToRemoveSize = removeThis.length();
      StringBuffer textThatRemains = new StringBuffer();

      while ( (indexFound = mainString.indexOf( removeThis, totalPulled )) != -1 ){
         textThatRemains.append( mainString.substring( totalPulled, (indexFound + pieceToRemoveSize) ) ).append( insertThis );
         totalPulled = indexFound + pieceToRemoveSize;
      }

      if ( totalPulled < mainString.length() )
         textThatRemains.append( mainString.substring(totalPulled) );

      return textThatRemains.toString();
   }

   public static void main( String[] args ){
      new HelpMerge( args.length > 0 );
   }

   /**
    * Merges the agents' index entries with the master's, sorts top-level key entries by collation,
    * and writes the result to the master whidata0.xml.
    */
   private void makeIndex(){
      // The false argument makes the set hold each equal entry once, so an identical top-level
      // entry from two sources is written one time.
      OrderedSet orderedtop = new OrderedSet( new LessCollator(), false );

      String oldIndex = readFile( fw.getAbsolutePath() + SEPARATOR + INDEX );

      // Takes the master's keys from the first key element to just before its closing indexdata
      // tag.
      String uniqueInfo = oldIndex.substring( oldIndex.indexOf("<key name"), oldIndex.indexOf("</indexdata>")-1 );

      newIndex.append( uniqueInfo );

      String indexText = newIndex.toString();
      String currentLine;

      StringBuffer entry = new StringBuffer();

      Stack openKeys = new Stack();

      // Splits on CR and LF and re-joins each line with the platform separator, so the output line
      // endings follow the platform.
      for ( StringTokenizer st = new StringTokenizer(indexText,"\r\n", false); st.hasMoreElements(); ){
         currentLine = (String)st.nextElement();
         entry.append( currentLine ).append(ENDL);

         // The stack size is the current key nesting depth: an opening key line pushes and a
         // closing key line pops.
         if ( currentLine.trim().startsWith("<key name=") ){
            openKeys.push( "1" );
         }
         else if ( currentLine.trim().startsWith("</key>") ){
            openKeys.pop();
         }

         // At depth zero the lines collected so far form one complete top-level entry; a line
         // outside any key also becomes an entry of its own.
         if ( openKeys.size() == 0 ){
            orderedtop.add( entry.toString() );
            entry = new StringBuffer();
         }

      }

      newIndex = new StringBuffer();

      for ( Enumeration e = orderedtop.elements(); e.hasMoreElements(); ){
         newIndex.append( e.nextElement() );
      }

      String toWrite = newIndex.toString();

      newIndex = new StringBuffer();
      newIndex.append( "<?xml version='1.0' encoding='ISO-8859-1' ?>" ).append(ENDL).append( "<indexdata>" ).append(ENDL).append( toWrite ).append( "</indexdata>" );

      writeFile( fw.getAbsolutePath() + SEPARATOR + INDEX, newIndex.toString() );
   }

   /**
    * Returns the text between an agent file's section tags with every url prefixed by a relative
    * path to that agent's help root, or null when the file cannot be read.
    */
   private String readData( File workingDirectory, String type, int offset, String section ){
      String totalFile = readFile( workingDirectory.getAbsolutePath() + SEPARATOR + type );

      if ( totalFile != null ){
      //remove the beginning and closing elements
            String piece = totalFile.substring( totalFile.indexOf( "<" + section + ">") + offset, totalFile.lastIndexOf( "</" + section + ">") - 1 );

            String prefix = "";
            // With a locale, MAINPATH has one more directory, so the prefix climbs four levels
            // instead of three.
            if ( lang.length() != 0 )
                prefix = ".." + SEPARATOR + ".." + SEPARATOR + ".." + SEPARATOR + ".." + SEPARATOR + agentName(workingDirectory) + MAINPATH;
                
            else
                    prefix = ".." + SEPARATOR + ".." + SEPARATOR + ".." + SEPARATOR + agentName(workingDirectory) + MAINPATH;
            //prefix the old paths with the agent's relative path
            piece = insert( piece, "url=\"", prefix.replace('\\','/') );

            return piece;
      }
      return null;
   }

   private String readFile( String filePath ){
      try{
         File datFile = new File( filePath );
         FileReader reader = new FileReader( datFile, StandardCharsets.ISO_8859_1 );
         // ISO-8859-1 maps each byte to one character, so the file length in bytes is also its
         // length in characters.
         int length = (int)datFile.length();
         char data[] = new char[length];
         int n = 0;
         // Reads until the array is full or the stream ends, since one read may return fewer
         // characters than asked for.
         for ( int r; n < length && (r = reader.read( data, n, length - n )) != -1; n += r );
         String results = new String( data, 0, n );
         reader.close();
         return results;
      }
      catch ( FileNotFoundException fnfe ){
         System.out.println("The file, " + filePath + ", cannot be found");
      }
      catch ( IOException ioe ){
         System.out.println("There was an error while reading " + filePath);
      }

      return null;
   }

   /**
    * Replaces each non-overlapping occurrence, scanning left to right and resuming after each
    * match.
    */
   private String replace( String mainString, String replaceThis, String withThis ){
      int totalPulled = 0;
      int indexFound = 0;
      int pieceToRemoveSize = replaceThis.length();
      StringBuffer textThatRemains = new StringBuffer();

      while ( (indexFound = mainString.indexOf( replaceThis, totalPulled )) != -1 ){
         textThatRemains.append( mainString.substring( totalPulled, indexFound ) ).append( withThis );
         totalPulled = indexFound + pieceToRemoveSize;
      }

      if ( totalPulled < mainString.length() )
         textThatRemains.append( mainString.substring(totalPulled) );

      return textThatRemains.toString();
   }

   /**
    * Merges the search word lists of the agents and the master into one sorted whfwdata0.xml and
    * rebuilds whfts.xml with the new first and last words and topic count.
    */
   private void search( boolean logMore ){
      long startTime = System.currentTimeMillis();
      OrderedSet unorderedentries = new OrderedSet( new LessCollator(), false );
      OrderedSet orderedentries = new OrderedSet( new LessCollator(), false );
    
      // The master's data follows the renumbered agent pieces, so positions recorded below refer
      // to this combined text.
      newSearch.append( readFile( fw.getAbsolutePath() + SEPARATOR + SEARCH ) );

      String searchText = newSearch.toString();

      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime);
      }

      String currentLine;
      for ( int prev = 0; (prev = searchText.indexOf("<key name=", prev)) != -1; prev++ ){
         StringBuffer keyAndPosition = new StringBuffer();
         String word = searchText.substring( prev, searchText.indexOf(">", prev)+1 );
         // Adding # and the position keeps identical key tags from different sources distinct in
         // the set, and sorting still places them next to each other.
         keyAndPosition.append( word ).append("#").append(prev);
         unorderedentries.add(keyAndPosition.toString() );
      }

      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime + " after hashmap");
      }

      String previousKey = "";
      String newKey = "";
      int lastEntryPosition = 0;
      StringBuffer info = new StringBuffer();

      // Walks the sorted tags; while the tag stays the same, the number lists of all its
      // occurrences are gathered into info.
      for ( Enumeration e = unorderedentries.elements(); e.hasMoreElements(); ){
         String current = (String)e.nextElement();
         newKey = current.substring(0, current.lastIndexOf("#") );
         lastEntryPosition = Integer.parseInt( current.substring(current.lastIndexOf("#")+1) );

         //a new key starts, so store the collected entries of the previous one
         if ( newKey.compareTo( previousKey ) != 0 ){
            if ( previousKey.length() > 0 )
               orderedentries.add( previousKey + info + "</key>" );
            previousKey = newKey;
            info = new StringBuffer();
         }

         // Takes the text from just after the key tag up to that key's next closing tag, which is
         // its list of numbers.
         info.append( searchText.substring( lastEntryPosition+newKey.length(), searchText.indexOf("</key>", lastEntryPosition) ) );
      }

      //make the last entry to orderedentries
      orderedentries.add( previousKey + info + "</key>" );

      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime + " after orderedset");
      }
    
      //sort the numbers within the topic entries
      newSearch = new StringBuffer();
      newSearch.append( "<?xml version='1.0' encoding='ISO-8859-1' ?>" ).append(ENDL).append( "<ftswdata>" ).append(ENDL);
      for( Enumeration e = orderedentries.elements(); e.hasMoreElements(); ){
         currentLine = (String)e.nextElement();
         StringBuffer newEntry = new StringBuffer( currentLine.substring(0,currentLine.indexOf(">")+1) );
         // The 6 removes the closing </key> from the end of the entry.
         String nums = currentLine.substring( newEntry.length(), currentLine.length()-6 );
         // Numbers are sorted numerically and duplicates dropped, so 5,3,,5, becomes 3,5, once
         // empty pieces are skipped.
         OrderedSet numbers = new OrderedSet( new LessNumber(), false );
         for( StringTokenizer st = new StringTokenizer(nums,","); st.hasMoreElements(); ){
            String number = ((String)st.nextElement()).trim();//do not add empty strings
            if ( number.length() != 0)
               numbers.add( Integer.valueOf(number) );
         }
         for ( Enumeration en = numbers.elements(); en.hasMoreElements(); ){
            newEntry.append( en.nextElement() ).append(",");
         }
         newEntry.append("</key>");
         newSearch.append( newEntry ).append(ENDL);
      }
      newSearch.append( "</ftswdata>" );
      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime + " after re-orderedset");
      }

      // The 11 skips the text <key name=" so first and last are the name values of the first and
      // last sorted keys.
      String first = newSearch.substring( newSearch.toString().indexOf("<key name=\"")+11, newSearch.toString().indexOf("\">") );
      String last = newSearch.substring( newSearch.toString().lastIndexOf("<key name=\"")+11, newSearch.toString().lastIndexOf("\">") );
    
      int numTopics = 0;
      String topics = readFile( fw.getAbsolutePath() + SEPARATOR + TOPICS );
      for ( int p = 0; (p = topics.indexOf("topic name=", p)) != -1; p++ )
         numTopics++;
    
      // The count becomes the zero-based index of the last topic: 43 topics give last="42", which
      // the next merge reads back and adds one to.
      numTopics--;
    
      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime + " after count");
      }

      //write data here
      writeFile( fw.getAbsolutePath() + SEPARATOR + SEARCH, newSearch.toString() );
       	
      StringBuffer fts = new StringBuffer();
      // Rebuilds the fts file with the chunk range and the topic index in the same tchunkinfo form
      // that the constructor parses.
      fts.append( "<?xml version='1.0' encoding='ISO-8859-1' ?>" ).append(ENDL).append( "<fts>" ).append(ENDL).append( "<chunkinfo url=\"" ).append(SEARCH).append("\" first=\"").append( first ).append( "\" last=\"" ).append( last ).append( "\"/>" ).append(ENDL).append( "<tchunkinfo first=\"0\" last=\"" ).append(numTopics).append( "\" url=\"" ).append(TOPICS).append( "\" />" ).append(ENDL).append( "</fts>" );

      writeFile( fw.getAbsolutePath() + SEPARATOR + SEARCH2, fts.toString() );
    
      if ( logMore ){
         String elapsedTime = format( (System.currentTimeMillis() - startTime) / 1000 );
         System.out.println("        search() elapsed time - " + elapsedTime + " after writeFiles");
      }
   }

   /**
    * Writes the master file back as its own text up to just before its closing tag, followed by
    * the collected agent data, which already ends with that tag; a missing master file leaves it
    * untouched.
    */
   private void writeData( String type, String section, StringBuffer toWrite ){
      String totalFile = readFile( fw.getAbsolutePath() + SEPARATOR + type );

      if ( totalFile != null ){
         //remove the closing element
         StringBuffer merged = new StringBuffer( totalFile.substring( 0, totalFile.indexOf("</" + section + ">") - 1) );
         merged.append( toWrite.toString() );

         writeFile( fw.getAbsolutePath() + SEPARATOR + type, merged.toString() );
      }
   }

   /**
    * Any existing file is deleted before writing, and a write error ends the run as unsuccessful.
    */
   private void writeFile( String fileName, String newFileData ){
      File file = new File( fileName );
      if ( file.exists() ){
	    file.delete();
      }
      
      try{
         // Written as ISO-8859-1 to match readFile and the encoding named in the generated XML
         // headers.
         FileWriter writer = new FileWriter( fileName, StandardCharsets.ISO_8859_1 );
         writer.write( newFileData );
         writer.flush();
         writer.close();
      }
      catch ( IOException ioe ){
         goTerminate( fileName );
      }
   }

}
