/*
 * Edits one attribute's cells in a predicate table, giving a check box for Boolean or FilterState
 * values and a PredicateCellComposite for expression values, and keeping the last control built in
 * _ctrl. getTableCellEditorComponent builds that control and widens the column to fit it, and
 * getCellEditorValue later reads the result back from _ctrl. stopCellEditing runs validateCell,
 * which checks and normalises the ExpressionPredicate, sets or clears a per-row threshold marker
 * on the TableModelAdapter and sets the table tooltip on error, then notifies listeners. The
 * situation, query and filter flags decide which editability and validation rules apply.
 */
package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Pair;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

public class PredicateCellEditor implements javax.swing.table.TableCellEditor
{
	public static final String copyright =

	"\nLicensed Materials - Property of Acme Software\n" +
	"5724-C04\n" +
	"Copyright Acme Software 2005 All Rights Reserved\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Acme Software.\n";


	/**
	 * Delegates with a null context, which is passed on to each PredicateCellComposite this editor
	 * builds.
	 */
	public PredicateCellEditor( JTable myTable, Attribute attr, boolean isSituation, boolean isQuery )
	{
	  this( null, myTable, attr, isSituation, isQuery );
	}

   public PredicateCellEditor( BasicEditTableAdapter context, JTable myTable, Attribute attr, boolean isSituation, boolean isQuery )
   {
	  _myTable = myTable;
	  _attr = attr;
	  _isSituation = isSituation;
	  _isQuery = isQuery;
	  _context = context;
	  _isFilter = false;
	  _fixedOp = false;

	  _cellEditListeners = new Vector();
   }


   /**
    * Acts only when ctrl is the control currently held in _ctrl. Resizing is delegated to the
    * composite, but _fixedOp is set even for a check box, so getTableCellEditorComponent calls
    * this once per editor.
    */
   void fixOpSize( JComponent ctrl, Rectangle bounds )
   {
	  if ( _ctrl == null || ( ctrl != _ctrl ) )
	  {
		 return;
	  }

	  if ( _ctrl instanceof PredicateCellComposite )
	  {
		 ( (PredicateCellComposite) _ctrl ).fixOpSize( bounds );
	  }

	  _fixedOp = true;
   }


	public java.awt.Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected,
														   int row, int column )
	{
		if ( value instanceof Boolean || value instanceof FilterState )
		{
		  _ctrl = handleBoolean( table, row, column, value );
		}
		else
		{
		  _ctrl = handleExpression( table, row, column, value );
		}

		if (!_fixedOp){
			   Rectangle bounds = table.getCellRect( row, column, false );
			   fixOpSize(_ctrl, bounds);
		}

		 // Widens the column when the control's children need more room: children preferring 40,
		 // 60 and 80 pixels give 190 with the 10-pixel allowance, so a 150-pixel column grows to
		 // 190. Columns are never narrowed here.
		 TableColumn tableColumn = table.getColumnModel().getColumn( column );
		 int colWidth = tableColumn.getWidth();
		 int wantedWidth = 0;

		 int nComponentCount = _ctrl.getComponentCount();
		 for (int i=0; i< nComponentCount;i++)
		 {
			 wantedWidth += _ctrl.getComponent( i ).getPreferredSize().width;
		 }

		 wantedWidth += 10;

		 if (wantedWidth > colWidth)
		 {
			 tableColumn.setWidth( wantedWidth );
			 tableColumn.setPreferredWidth( wantedWidth );
		 }

		return _ctrl;
	}

	/**
	 * A FilterState also carries the enabled state; getCellEditorValue reads both back from the
	 * check box.
	 */
	private JComponent handleBoolean( JTable table, int row, int column, Object value )
	{
		JCheckBox chk = new JCheckBox();
		chk.setOpaque( true );
		chk.setHorizontalAlignment( SwingConstants.CENTER );

		if ( value instanceof Boolean )
		{
		  chk.setSelected( ( (Boolean) value ).booleanValue() );
		}
		else if ( value instanceof FilterState )
		{
		  chk.setSelected( ( (FilterState) value ).isSelected() );
		  chk.setEnabled( ( (FilterState) value ).isEnabled() );
		}

		return chk;
	}

	private JComponent handleExpression( JTable table, int row, int column, Object object )
	{
		ExpressionPredicate value;
		// A String cell value starts a fresh predicate on the attribute named by its "-1020"
		// property, prefixed with '#'. Any other value must already be an ExpressionPredicate, or
		// the cast throws ClassCastException.
		if ( object instanceof String )
		{
			String s = "#" + (String) _attr.getProperty( "-1020" );
			value = new ExpressionPredicate( "", s.trim(), "", "", "AND" );
			value.setTableName(value.attribute());
			ExpressionHelper.setCaptionNameFromTableName(value);
		}
		else
		{
			value = (ExpressionPredicate)object;
		}

		// Set only when the raw value is blank, so a cell that already holds a value is not
		// written back while the editor opens.
		boolean bNeedUpdate = false;
		if ( value.rawValue().trim().length() == 0 )
		{
			long lformat = ((Number)_attr.getProperty( "-16005" )).intValue();
			if ( lformat == 8L ) //time
			{
				value.setFunction( "DATE" );
			}
			else
			{
				value.setFunction( "VALUE" );
			}

			bNeedUpdate = true;
		}
		PredicateCellComposite ctrl = new PredicateCellComposite( _context, _attr, value, _isSituation, _isQuery, _myTable );

		// update the value to include the defaulted function
		if ( bNeedUpdate )
		{
			table.setValueAt( value, row, column );
		}

		return ctrl;
	}

	/**
	 * Returns an empty String when no control has been built. A check box always yields a
	 * FilterState, so a Boolean cell comes back from editing as a FilterState.
	 */
	public Object getCellEditorValue()
	{
		Object value;
		if ( _ctrl != null )
		{
		  if ( _ctrl instanceof JCheckBox )
		  {
			JCheckBox chk = (JCheckBox) _ctrl;
			value = new FilterState( chk.isSelected(), chk.isEnabled() );
		  }
		  else if ( _ctrl instanceof PredicateCellComposite )
		  {
			PredicateCellComposite pcc = (PredicateCellComposite) _ctrl;
			value = pcc.getExpressionPredicate();
		  }
		  else
		  {
			value = new String();
		  }
		}
		else
		{
		  value = new String();
		}

		return value;
	}

	/**
	 * Starts as editable, and later checks can override it: a null event is always editable, and
	 * the situation cap can veto. Next comes the current function's isEditable. Last are the
	 * "-16041" and "-16042" attribute flags, which can only turn editing off.
	 */
	public boolean isCellEditable( java.util.EventObject evt )
	{
		boolean b = true;
		Object eventSrc = null;

		if ( evt == null )
		{
			return b;
		}
		eventSrc = evt.getSource();

		if ( _isSituation )
		{
			boolean noCheck = true;
			// Stays true for keyboard and other non-mouse events, so those are held to the cap as
			// if the target cell were blank.
			if ( evt instanceof MouseEvent )
			{
				java.awt.Point pt = ( (MouseEvent) evt ).getPoint();
				int row = _myTable.rowAtPoint( pt );
				int column = _myTable.columnAtPoint( pt );

				Object value = _myTable.getValueAt( row, column );
				if ( value != null )
				{
					noCheck = value.toString().trim().length() == 0;
				}
			}

			// Once 10 cells hold criteria, no further criteria may be added to the situation

			int nRows = _myTable.getRowCount();
			int nColumns = _myTable.getColumnCount();
			int nCount = 0;

			// Example: with ten non-blank cells, a click on a blank cell returns false at the
			// tenth count. A click on a filled cell sets noCheck to false, so the loop finishes
			// and existing criteria stay editable.
			for ( int row = 0; row < nRows; row++ )
			{
				for ( int col = 0; col < nColumns; col++ )
				{
					Object o = _myTable.getValueAt( row, col );
					if ( o != null && o.toString().trim().length() != 0 )
					{
						nCount++;
						if ( nCount >= 10 && noCheck )
						{
							return false;
						}
					}
				}
			}
		}

		// Only mouse events coming from the table consult the function chosen in the composite;
		// when no function is chosen, the cell stays editable.
		if ( _ctrl != null && evt != null && eventSrc != null )
		{
			if ( evt instanceof MouseEvent && eventSrc instanceof JTable )
			{
			  if ( _ctrl instanceof PredicateCellComposite )
			  {
				PredicateCellComposite pcc = (PredicateCellComposite) _ctrl;

				if ( pcc != null )
				{
				  AbstractFunctor af = pcc.getCurrentFunction();

				  if ( af != null )
				  {
					b = af.isEditable();
				  }
				  else
				  {
					b = true;
				  }
				}
			  }
			}
		}

		if ( _attr != null )
		{
		  // In filter mode only "-16041" is consulted; "-16042" applies only when none of the
		  // filter, situation and query modes is set.
		  if ( getIsFilter() && _attr.containsProperty( "-16041" ) )
		  {
				if ( (Boolean) _attr.getProperty( "-16041" ) )
				{
					b = false;
				}
		  }
		  else if ( !getIsFilter() && !_isSituation && !_isQuery && _attr.containsProperty( "-16042" ) )
		  {
				if ( (Boolean) _attr.getProperty( "-16042" ) )
				{
					b = false;
				}
		  }
		}

		return b;
	}

	/**
	 * In filter mode row 0 returns true without checks. Otherwise, when the model is a
	 * TableModelAdapter, the editor value is cast to ExpressionPredicate, so _ctrl must then be a
	 * PredicateCellComposite.
	 */
	public boolean validateCell()
	{
	  boolean ret = true;
	  int editRow = _myTable.getEditingRow();
	  int editColumn = _myTable.getEditingColumn();

	  // blank is allowed in filter view
	  if ( _isFilter && editRow == 0 )
	  {
		ret = true;
	  }
	  else
	  {
		if ( _myTable.getModel() instanceof TableModelAdapter )
		{
		  TableModelAdapter tableModel = (TableModelAdapter) _myTable.getModel();

		  Object value = getCellEditorValue();
		  // clear the converted value
		  ( (ExpressionPredicate) value ).setConvertedValue( "" );

		  // only validate if we are in value function
		  boolean fnValue = ( (ExpressionPredicate) value ).function().equals( "VALUE" );

		  String val = ( (ExpressionPredicate) value ).rawValue();
		  String intValue = null;

		  // With the "-16016A" property set, a VALUE entry is normalised through unFormat for
		  // types ending in "UnsignedInteger" and through format otherwise, and a null result is
		  // reported as a number format error. Without that property set, the raw text is used as
		  // is.
		  PropertySet pss = (PropertySet) _attr.getProperty( "-16016A" );
		  if ( pss != null )
		  {
			String sType = (String) pss.getProperty( "TYPE" );

			boolean isUnsigned = false;

			if ( sType != null )
			{
			  isUnsigned = sType.endsWith( "UnsignedInteger" );
			}

			if ( fnValue && val.length() > 0 )
			{
			  PropertySet prop = new PropertySet();
			  prop.putProperty( "-1021A", "-1027" );

			  prop.putProperty( "ATTRIBUTE_TYPE", _attr );

			  if ( isUnsigned )
			  {
				intValue = (String)_attr.unFormat( val, prop );
			  }
			  else
			  {
				intValue = _attr.format( val, true, prop );
			  }

			  if ( intValue == null )
			  {
				// invalid # format exception
				validationError( val, new NumberFormatException(), tableModel );
				ret = false;
			  }
			}
		  }
		  else
		  {
			intValue = val;
		  }

		  if ( fnValue && intValue != null && intValue.length() > 0 )
		  {
			//do the max length validation only for situation
			if ( _isSituation )
			{
			  // Quoted strings are checked for length without their quotes: with a maximum of 5,
			  // 'abcde' strips to abcde and passes, while 'abcdef' fails. Only unquoted strings
			  // within the length go through validate, and in situation mode attributes that are
			  // not strings skip these checks.
			  long lformat = ( (Number) _attr.getProperty( "-16005" ) ).longValue();
			  if ( lformat == 4L )
			  {
				// String attribute
				Number maxlength = (Number) _attr.getProperty( "-16006" );

				// check to see if the string is wrapped in opening and closing ticks
				if ( intValue.startsWith( "'" ) && intValue.length() > 1 )
				{
				  String strippedValue = intValue.substring( 1, intValue.length() - 1 );
				  if ( strippedValue.length() > maxlength.intValue() )
				  {
					ret = false;

					validationError( intValue, new Exception( "Value: " + strippedValue + ", Exceeds maximum length for attribute" ), tableModel );

				  }
				}
				else if ( intValue.length() > maxlength.intValue() )
				{
				  ret = false;

				  validationError( intValue, new Exception( "Value: " + intValue + ", Exceeds maximum length for attribute" ), tableModel );

				}
				else
				{
				  // carry out the normal validation for a string
				  try
				  {
					ret = _attr.validate( intValue );
				  }
				  catch ( Exception e )
				  {
					ret = false;
				  }
				}
			  }
			}
			else
			{
			  // validate
			  try
			  {
				ret = _attr.validate( intValue );
			  }
			  catch ( Exception e )
			  {
				ret = false;

				validationError( intValue, new NumberFormatException( "Value: " + intValue + ", not within specified range" ), tableModel );

			  }
			}
		  }

		  // only carry out other processing if validation succeeded

		  if ( !ret )
		  {
			return ret;
		  }

		  // Reached only on success: clears the row's marker before the normalised value is stored
		  // and the SQL is formed.
		  clearCellError( intValue, tableModel );

		  // update the value even if it is null
		  ( (ExpressionPredicate) value ).setValue( intValue );

		  String sql = ( (ExpressionPredicate) value ).formSQL();

		  String field = (String) _attr.getProperty( "-1020" );

		  PBased pbased = null;
		  // An empty SQL string removes the field's marker for the row and blanks the cell in the
		  // model.
		  if ( sql.length() > 0 )
		  {
			PBasedTable pTab = tableModel.getTable();
			pbased = (PBased) pTab.getColumn( editColumn );

			// convert attribute names to ids for the expression engine
			sql = tableModel.convertNameToIdInPredicate( pbased, sql );
			// Expression.validate runs on SQL whose names have been converted to ids. Any
			// exception in this block, including one from the conversions after the check, is
			// reported against that converted SQL and fails validation.
			try
			{
				ExpressionPredicate exp=(ExpressionPredicate) value;
				String strValue= exp.rawValue();
				if (strValue==null || strValue.trim().length()==0){
					exp.setFunction("VALUE");
					this._myTable.setValueAt(exp,editRow,editColumn);
				}
				// VALIDATE Here
				candle.fw.util.Expression.validate( BasicEditTableAdapter.getValidAttributes(), sql, FunctorMgr.getManager() );

				// tidy up thresholds - just incase
				tableModel.removeThresholdProperty( editRow, new Pair( field, new Pair( new Integer( 0 ), new String() ) ) );

				// Rebuilds the converted value that was cleared above, converting
				// enumeration text where possible and then attribute names to ids.
				String sValue = ExpressionHelper.tryToConvertEnumerationToValue( exp.attribute(), exp.value() );
				sValue = tableModel.convertNameToIdInPredicate( pbased, sValue );
				exp.setConvertedValue( sValue );

				// convert the base sql as well

				if ( exp.SQL().length() > 0 )
				{
				  exp.setSQL( tableModel.convertNameToIdInPredicate( pbased, exp.SQL() ) );
				}

			}
			catch ( Exception e )
			{
				// Validation Error

				// report the converted expression
				validationError( sql, e, tableModel );
				ret = false;
			}
		  }
		  else
		  {
			// tidy up thresholds
			tableModel.removeThresholdProperty( editRow, new Pair( field, new Pair( new Integer( 0 ), new String(  ) ) ) );
			_myTable.setValueAt( "", editRow, editColumn );
		  }

		}
	  }

	  return ret;
	}

	/**
	 * Removes the marker for the whole editing row, unlike the removals inside validateCell, which
	 * pass the field.
	 */
	private void clearCellError( Object value, TableModelAdapter table )
	{
		//remove the threshold
		String field = (String) this._attr.getProperty( "-1020" );
		table.removeThresholdProperty( _myTable.getEditingRow() );
	}

   private void validationError( Object rejectedValue, Exception e, TableModelAdapter table )
   {
	  //set the threshold
	  String field = (String) this._attr.getProperty( "-1020" );

	  // The marker is keyed on the editing row and pairs the "-1020" field with 90 and the
	  // rejected text, so rejectedValue must be a String.
	  table.setThresholdProperty( _myTable.getEditingRow(), new Pair( field, new Pair( new Integer( 90 ), new String( (String) rejectedValue ) ) ) );

	  //set the tool tip
	  String s = e.toString();
	  _myTable.setToolTipText( s );
   }


   /**
    * Listeners are told editing stopped even when validation fails, and the validation result is
    * returned. An exception from validateCell is swallowed and leaves the result true.
    */
   public boolean stopCellEditing()
   {
	  boolean bReturn = true;
	  try
	  {
		bReturn = validateCell();
	  }
	  catch ( Exception e )
	  {
		//eat any exception thrown by validateCell()
	  }

	  if ( _myTable != null )
	  {
		int i = 0;
		CellEditorListener l = null;
		int iSize = _cellEditListeners.size();

		if ( iSize > 0 )
		{
			// The index moves on only when the element at it has just been notified, and the size
			// is read again after each call. So a listener that removes itself lets the next one
			// move into its slot, and that one is still notified.
			while ( i < iSize )
			{
				CellEditorListener next = (CellEditorListener) _cellEditListeners.elementAt( i );
				if ( next == l )
				{
					i++;
				}
				else
				{
					l = next;
					l.editingStopped( new ChangeEvent( this ) );
					iSize = _cellEditListeners.size();
				}
			}

		}
	  }

	  return bReturn;
   }

   public boolean shouldSelectCell( EventObject e )
   {
	  return true;
   }

   /**
    * Notifies listeners in the same way as stopCellEditing, with no validation.
    */
   public void cancelCellEditing()
   {
	  int i = 0;
	  CellEditorListener l = null;
	  int iSize = _cellEditListeners.size();

	  if ( iSize > 0 )
	  {
		while (i < iSize)
		{
			CellEditorListener next = (CellEditorListener)_cellEditListeners.elementAt( i );
			if (next == l)
			{
				i++;
			}
			else
			{
				l = next;
				l.editingCanceled( new ChangeEvent( this ) );
				iSize = _cellEditListeners.size();
			}
		}
		
		}
	  }

	public void addCellEditorListener( CellEditorListener l )
	{
		_cellEditListeners.addElement( l );
	}

	public void removeCellEditorListener( javax.swing.event.CellEditorListener l )
	{
		_cellEditListeners.removeElement( l );
	}


	/**
	 * A check box is always centred whatever align is; only the composite uses the alignment asked
	 * for.
	 */
	public void setHorizontalAlignment( int align )
	{
		if ( _ctrl != null )
		{
		  if ( _ctrl instanceof JCheckBox )
		  {
			JCheckBox chk = (JCheckBox) _ctrl;
			chk.setHorizontalAlignment( SwingConstants.CENTER );
		  }
		  else if ( _ctrl instanceof PredicateCellComposite )
		  {
			PredicateCellComposite pcc = (PredicateCellComposite) _ctrl;
			pcc.setHorizontalAlignment( align );
		  }
		}
	}

	/**
	 * Filter mode lets row 0 pass validation blank and switches the editability check to the
	 * "-16041" flag.
	 */
	public final void setIsFilter( boolean b )
	{
		_isFilter = b;
	}

	public final boolean getIsFilter()
	{
		return _isFilter;
	}
	public void setBounds( java.awt.Rectangle rec ){

		if ( _ctrl != null ){
			  if ( _ctrl instanceof JCheckBox ){
				JCheckBox chk = (JCheckBox) _ctrl;
				chk.setBounds( rec );
			  }
			  else if ( _ctrl instanceof PredicateCellComposite ){
				PredicateCellComposite pcc = (PredicateCellComposite) _ctrl;
				pcc.setBounds( rec );
			  }
		}
	}

	private JTable _myTable;
	private java.util.Vector _cellEditListeners;
	private Attribute _attr;
	/**
	 * The control from the latest getTableCellEditorComponent call; getCellEditorValue,
	 * isCellEditable, setBounds and setHorizontalAlignment all act on it.
	 */
	private javax.swing.JComponent _ctrl;
	private boolean _isFilter;
	/**
	 * Set to true by fixOpSize and never reset, so the operator sizing is applied only to the
	 * first control built.
	 */
	private boolean _fixedOp;
	private boolean _isSituation;
	private boolean _isQuery;
	private BasicEditTableAdapter _context;
	static Unit unit=null;
}
