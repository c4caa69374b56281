/*
 * Computes a SHA-1 style digest on top of a parent class that holds the chaining words a to d and
 * the counter count, adding a fifth word e. reset loads the starting words and zeroes count,
 * transformations mixes one 16-word block into the state, pad builds the final block or blocks
 * from a message tail, and getResult and foldTo64 read the state out as 20 or 8 bytes. All of
 * these share the same mutable fields, so reset is needed before a new message.
 */
package QuadaNex;

public class SHA1 extends MD4 implements HASH{

    /**
     * Fifth chaining word, kept next to the inherited a to d and added into after every block.
     */
    protected int  e;
    
    public SHA1(){
        
        reset();
    }
    
    // reset
    
    public void reset(){

        a=0x67452301;
        b=0xefcdab89;
        c=0x98badcfe;
        d=0x10325476;
        e=0xc3d2e1f0;
        count=0;
    }

    /**
     * Works on local copies aa to ee and adds them back into a to e only at the end. Synchronized
     * so two calls cannot interleave their updates of the shared words.
     */
    protected synchronized void transformations(int[] X){
    
        int aa,bb,cc,dd,ee,t,temp;
        int[] w=new int[80];
        aa=a;
        bb=b;
        cc=c;
        dd=d;
        ee=e;
        
        for(t=0;t<16;t++)
        {
              // Byte swap: 0x11223344 becomes 0x44332211, so each input word is read big endian.
              w[t]=(((X[t]&0x000000ff)<<24))|
                   (((X[t]&0x0000ff00)<<8))|
                   (((X[t]&0x00ff0000)>>>8))|
                   (((X[t]&0xff000000)>>>24));

        }
            
        for(t=16;t<80;t++)
        {
        	temp=(w[t-3]^w[t-8]^w[t-14]^w[t-16]);
        	// Rotate left by one; each schedule word from 16 on comes from four earlier ones.
        	w[t]=((temp<<1)|(temp>>>(32-1)));
        }
        // transformations rounds
        // 20 ^
        for(t=0;t<20;t++)
        {
        	temp=((((aa<<5)|(aa>>>(32-5)))+w[t]+ee+((bb&cc)|(~bb&dd))+SQRT2_FPPART));
        	ee=dd;
        	dd=cc;
        	// bb rotated left by 30 becomes the new cc.
        	cc=(bb<<30)|(bb>>>(32-30));
        	bb=aa;
        	aa=temp;
        }
        // 20 ^
        for(t=20;t<40;t++)
        {
        	temp=((((aa<<5)|(aa>>>(32-5)))+w[t]+ee+(bb^cc^dd)+SQRT3_FPPART));
        	ee=dd;
        	dd=cc;
        	cc=(bb<<30)|(bb>>>(32-30));
        	bb=aa;
        	aa=temp; 
        }
        // 20 ^
        for(t=40;t<60;t++)
        {
        	// Majority function: a bit is set where at least two of bb, cc and dd have it set.
        	temp=((((aa<<5)|(aa>>>(32-5)))+w[t]+ee+((bb&cc)|(bb&dd)|(cc&dd))-1894007588));
        	ee=dd;
        	dd=cc;
        	cc=(bb<<30)|(bb>>>(32-30));
        	bb=aa;
        	aa=temp; 
        }
        // 20 ^
        for(t=60;t<80;t++)
        {
                temp=((((aa<<5)|(aa>>>(32-5)))+w[t]+ee+(bb^cc^dd)-899497514));
                ee=dd;
                dd=cc;
                cc=(bb<<30)|(bb>>>(32-30));
                bb=aa;
                aa=temp;
        }
        
        //rounds finished, increment buffers
        
        a=a+aa;
        b=b+bb;
        c=c+cc;
        d=d+dd;
        e=e+ee;
	}

    // result is in big endian
    public byte[] getResult(){

       // High byte first for each word, so a fills digest[0..3] and e fills digest[16..19].
       byte[] digest = { (byte)((a)>>> 24), (byte)((a)>>> 16), (byte)((a)>>>  8), (byte)(a),
            (byte)((b)>>> 24), (byte)((b)>>> 16), (byte)((b)>>>  8), (byte)(b),
            (byte)((c)>>> 24), (byte)((c)>>> 16), (byte)((c)>>>  8), (byte)(c),
            (byte)((d)>>> 24), (byte)((d)>>> 16), (byte)((d)>>>  8), (byte)(d),
            (byte)((e)>>> 24), (byte)((e)>>> 16), (byte)((e)>>>  8), (byte)(e)  };
      return  digest;
    }

    // a, c and e xored
    // b and d xored

    public byte[] foldTo64(){
         byte[] folded=new byte[8];
         int aa=a^c^e;
         int bb=b^d;
         // Low byte first here, unlike getResult: the low byte of aa lands at index 0.
         for(int i=0;i<4;i++) { folded[i]= (byte)(aa>>>(i*8));}
         for(int i=0;i<4;i++) { folded[i+4]= (byte)(bb>>>(i*8));}
         return folded;
    }

      protected byte[] pad(byte[] in, int start){

          // same as for MD4 but calculated as big endian

          int len=in.length-start;

          // Data, the 0x80 marker and 8 count bytes fit one block only when the tail is under 56
          // bytes; a 60-byte tail needs 69 bytes, so 128.
          byte padded[]=new byte[len<56?64:128];

          // n is where the count starts, 56 or 120.
          int n=padded.length-8;

          // Only a tail shorter than 64 bytes is padded, into a second block when the count does not fit.
          if(len<64){

              for(int i=0;i<len;i++){padded[i]=in[start+i];}

              // The marker sits right after the data, e.g. at index 3 for a 3-byte tail.
              padded[len]=(byte)0x80;

              for(int i=len+1;i<n;i++){padded[i]=(byte)0x00;}

              // count fills the last 8 bytes big endian, with its top byte at index n.
              for(int i=n;i<n+8;i++){padded[i]=(byte)(count>>>((n+7-i)*8));}

          }
          return padded;
        }
}
