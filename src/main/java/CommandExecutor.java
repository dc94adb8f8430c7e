/** Class that allows an external command to be executed. Any failure results in
 *  -1 being returned, and the stderr and stdout of the spawned process are echoed.
 */
class CommandExecutor{

 /**
  * Returns the process exit code, or -1 for a null command or any failure. Runtime.exec(String)
  * splits on whitespace, so a path containing spaces becomes several arguments.
  */
 public static int Execute(String commandString){

  int result = -1;

  if(commandString != null){
   try{
    Process process = Runtime.getRuntime().exec(commandString);

    //Start a device to echo the data.
    StreamEchoer errorEchoer  = new StreamEchoer(process.getErrorStream(), "[ERROR] External Process: ");
    StreamEchoer outputEchoer = new StreamEchoer(process.getInputStream(),  "[OUTPUT] External Process: "); 
    // Both streams are drained on their own threads before waitFor, so a child that fills its
    // output pipe cannot block forever.
    errorEchoer.start();
    outputEchoer.start(); 

    result = process.waitFor();
   }
   catch(Exception e){
   }
  }

  return result;
 }

}
