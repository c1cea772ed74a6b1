/*
 * Pairs a file GUID, held in m_Item1, with its file name, held in m_Item2, under the tuple's
 * generic item names.
 */
package seltavan.app.model.jsonclasses;

public class TupleOfGuidAndString extends BaseJsonClass
{
    private String m_Item1;
    private String m_Item2;

    public TupleOfGuidAndString(){}
	
	public TupleOfGuidAndString(String m_Item1, String m_Item2){
		this.m_Item1 = m_Item1;
		this.m_Item2 = m_Item2;
	}

    public String getFileGUID() {
        return m_Item1;
    }

    public String getFileName() {
        return m_Item2;
    }
}
