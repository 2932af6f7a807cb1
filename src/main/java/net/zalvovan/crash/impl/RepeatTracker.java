/*
 * Folds back-to-back repeats of one message, compared without case, into a counted summary. On a
 * repeat it steps the owner's shared sequence back, deletes that session's breadcrumb file and
 * returns the message with its count. On a new message it stores the message and restarts the
 * count.
 */
package net.zalvovan.crash.impl;

import java.io.File;

final class RepeatTracker
{
    private BreadcrumbStore owner;
    String 					lastMessage;
    int  					occurrences;

    RepeatTracker(BreadcrumbStore breadcrumbStore)
    {
        owner = breadcrumbStore;
        lastMessage = "";
        occurrences = 0;
    }

    public final String recordOccurrence(String message)
    {
        boolean flag;
    	String 	output;
    	
        String loweredLastMessage 	= lastMessage.toLowerCase();
        String loweredMsg 			= message.toLowerCase();
        
        // Case is ignored, so "Error" after "error" counts as a repeat, and lastMessage keeps the
        // first spelling.
        flag = loweredLastMessage.equalsIgnoreCase(loweredMsg);

        if (flag)
        {
            occurrences++;
            
            String 	s 			= owner.sessionId;
            // The decremented value names the file: a sequence of 8 becomes 7, formatted "007",
            // giving abc.007.bc for session abc.
            int 	decrement 	= owner.sequence.decrementAndGet();
            Object 	args[] 		= { decrement };
            
            String 	currentSeq 	= String.format("%03d", args);
            String 	fileName 	= (new StringBuilder(String.valueOf(s))).append(".")
					.append(currentSeq).append(".bc").toString();
            			
            String dirPath 		= "/nmscrash/" + "/bc_current/";			
            File 	breadCrumb 	= new File(owner.context.getFilesDir(), dirPath + fileName);
            
            // A repeated message replaces the breadcrumb that was just written for it
            IoUtil.deleteFile(breadCrumb);
            
            // With occurrences at 3, message "x" becomes "x : occurred 3 times".
            s 			 		= String.format("%s : occurred %d times", new Object[] { String.valueOf(message), Integer.valueOf(occurrences)});
            output 				= s;
        } 
        else
        {
            lastMessage = message;
            output 		= message; 
            // The count restarts at 1 because this call is the new message's first occurrence.
            occurrences = 1;
        }

        return output;
    }
}
